package com.sybenex.android.mop;

public enum NcAuthProvider {
    /**
     * Np has an empty code, so get("") returns Np.
     */
    Np(""
    ),
    /**
     * 플레이 나우 로그인 타입 계정
     */
    Plaync(
            "plaync"
    ),
    /**
     * 플레이 나우 이메일 타입 계정
     */
    NpEmail(
            "np_email"
    ),
    /**
     * 플레이 나우 전화번호 타입 계정
     */
    NpPhone(
            "np_phone"
    ),
    /**
     * 페이스 북 계정 로그인
     */
    Facebook(
            "facebook"
    ),
    /**
     * 구글 계정 로그인
     */
    Google(
            "google"
    ),
    /**
     * Twitter 계정 로그인
     */
    Twitter(
            "twitter"
    ),
    /**
     * Beanfun 계정 로그인
     */
    Beanfun(
            "gamania"
    ),
    /**
     * Line 계정 로그인
     */
    Line(
            "line"
    ),
    /**
     * Appleid 계정 로그인
     */
    Appleid(
            "appleid"
    ),
    /**
     * 게스트 계정 로그인
     */
    Guest(
            "guest"
    ),
    NpAccount(
            "np:account"
    ),
    Default(
            "default"
    ),
    _All(
            "_all"
    )
    ;

    String code = "";
    NcAuthProvider(String code){
        this.code = code;
    }

    /**
     * Linear scan over the constants. Returns null for a null code or any unknown code, including
     * different letter case.
     */
    public static NcAuthProvider get(String code){
        if(code == null) return null;

        for(NcAuthProvider provider : values()){
            if(provider.getCode().equals(code)){
                return provider;
            }
        }

        return null;
    }

    public String getCode(){
        return code;
    }
}
