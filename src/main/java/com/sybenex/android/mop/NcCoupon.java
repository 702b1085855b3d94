package com.sybenex.android.mop;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.RangeValidator;
import com.sybenex.android.mop.internal.validate.Validate;

/**
 * 쿠폰 서비스 클래스
 */
public class NcCoupon {

    private static final String TAG = NcCoupon.class.getSimpleName();

    /**
     * 쿠폰 사용 메서드
     * 회원의 계정으로 쿠폰을 사용합니다.
     *
     * @param couponKey       사용할 쿠폰의 쿠폰 키
     * @param gameServerId    게임 서버 아이디
     * @param characterKey    게임 캐릭터 키
     * @param characterName   게임 캐릭터 이름
     * @param callback        게임에서 전달하는 콜백
     */
    public static void consumeCoupon(String couponKey, Short gameServerId, String characterKey,
                                     String characterName, NcCallback callback) {
        // Same as the full overload with a null metaData.
        consumeCoupon(couponKey, gameServerId, characterKey, characterName, callback, null);
    }

    public static void consumeCoupon(String couponKey, Short gameServerId, String characterKey,
                                     String characterName, NcCallback callback, MetaData metaData) {

        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "consumeCoupon", NcDomain.NcCoupon_ConsumeCoupon);

        // Wrapping happens before validation, so Validate reports failures through the wrapped
        // callback.
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("gameServerId=%s, characterKey=%s, characterName=%s",
                gameServerId, characterKey, characterName);
        // Only couponKey is validated. Server id and character values are only written to the log
        // and may be null or empty.
        validate.addValidator(
                new NotEmptyValidator("couponKey", couponKey)
        );

        // On failure Validate has the callback, and the request is not sent.
        if (!validate.isValid()) {
            return;
        }

        CouponManager.get().consumeCoupon(couponKey, gameServerId, characterKey, characterName,
                callback, metaData);
    }

    /**
     * 회원의 사용된 쿠폰의 목록을 반환합니다.
     *
     * @param pageSize  한 페이지에 표시할 쿠폰의 개수
     * @param pageIndex 페이지 번호
     * @param callback  게임에서 전달하는 콜백
     */
    public static void getConsumedCoupons(int pageIndex, int pageSize, NcCallback callback) {
        // The arguments are pageIndex and then pageSize, in that order, not the order of the
        // parameter docs.
        getConsumedCoupons(pageIndex, pageSize, callback, null);
    }

    public static void getConsumedCoupons(int pageIndex, int pageSize, NcCallback callback,
                                          MetaData metaData) {

        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "getConsumedCoupons", NcDomain.NcCoupon_GetConsumedCoupons);

        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // Page numbers start at 1, so 0 or a negative index is rejected, as is a pageSize below 1.
        validate.addValidator(new RangeValidator("pageIndex", pageIndex).setMin(1));
        validate.addValidator(new RangeValidator("pageSize", pageSize).setMin(1));

        if (!validate.isValid()) {
            return;
        }

        CouponManager.get().getConsumedCoupons(pageIndex, pageSize, callback, metaData);
    }

}
