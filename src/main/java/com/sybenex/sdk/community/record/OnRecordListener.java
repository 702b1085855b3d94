package com.sybenex.sdk.community.record;

import com.sybenex.sdk.community.board.Nc2SdkError;

/**
 * 화면 녹화 이벤트에 대한 리스너 정의
 */
@SuppressWarnings({"UnusedDeclaration", "unused", "WeakerAccess"})
public interface OnRecordListener {
    /**
     * 화면 녹화 완료 콜백
     *
     * @param filePath 녹화파일 경로
     * @param state    녹화중지에 대한 사유
     */
    void onCompletion(String filePath, OnRecordListener.State state);

    /**
     * 에러 발생 콜백
     *
     * @param error 에러
     */
    void onError(Nc2SdkError error);

    /**
     * 화면 녹화 일시중지 콜백
     */
    void onPaused();

    /**
     * 화면 녹화 중인 시간 콜백
     *
     * @param milliSec 녹화 중인 시간(ms)
     */
    void onRecording(long milliSec);

    /**
     * 화면 녹화 재시작 콜백
     */
    void onResumed();

    /**
     * 화면 녹화 시작 콜백
     *
     * @param filePath 녹화파일 경로
     */
    void onStarted(String filePath);

    /**
     * 화면 녹화 중지에 대한 사유
     */
    enum State {
        /**
         * 녹화 중지된 사유 - 사용자가 녹화 중지한 경우
         */
        NORMAL,
        /**
         * 녹화 중지된 사유 - 최대 녹화시간을 초과한 경우
         */
        MAX_DURATION,
        /**
         * 녹화 중지된 사유 - 최대 파일사이즈를 초과한 경우
         */
        MAX_FILE_SIZE,
        /**
         * 녹화 중지된 사유 - 저장위치의 용량이 없는 경우
         */
        NOT_ENOUGH_STORAGE
    }
}
