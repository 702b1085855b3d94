/*
 * Shares one MPEG-4 MediaMuxer between the audio and video encoders. Each encoder adds its track,
 * then calls start. The muxer actually starts on the second call, and the first encoder waits for
 * that. writeSampleData writes under mSync, adds up file size and whole elapsed seconds, and
 * reports progress, limits, low storage and write failures through RecordEventHandler.
 * stopMediaMuxer stops and releases the muxer under the same lock. If construction fails, mMuxer
 * stays null, addTrack returns -1 and start never starts anything.
 */
package com.sybenex.sdk.community.record;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.text.TextUtils;

import com.sybenex.sdk.community.board.Nc2SdkError;
import com.sybenex.sdk.community.utils.CLog;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Android 4.3이상에서 지원함
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class MediaMuxerWrapper {

	private static final String TAG = "MediaMuxerWrapper";

	public final Object mSync = new Object();

	// Muxer 이용시 필수 조건으로 관련 변수 초기화
	private MediaMuxer mMuxer;
	private boolean mMuxerStarted = false;
	/**
	 * As an int field it defaults to 0 until addTrack sees an AVC format.
	 */
	private int mVideoTrackIndex; // 초기화 안하게 됨.
	private int mAudioTrackIndex = -1;
	/**
	 * Counts start() calls; only the second call starts the muxer.
	 */
	private int mStartedCount; // 오디오,비디오에 대한 2개의 입력 스트림을 카운팅
	private long startTimeStamp;
	private long fileSize = 0;
	long durationSec = 0;

	MediaMuxerWrapper(String output_path) {

		try {
			mMuxer = new MediaMuxer(output_path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		} catch (final IOException e) {
			CLog.e(TAG, "java.io.IOException : ", e);
		}
		mStartedCount = 0;
	}

	/**
	 * Muxer 에 Encoder의 track을 추가한다.
	 *
	 * @param format
	 * @return 추가된 track의 index
	 */
	int addTrack(final MediaFormat format) {
		int trackIndex = -1;
		if (mMuxer != null) {
			trackIndex = mMuxer.addTrack(format);
			String mime = format.getString(MediaFormat.KEY_MIME);
			if (TextUtils.equals(mime, MediaFormat.MIMETYPE_VIDEO_AVC)) {
				mVideoTrackIndex = trackIndex;
			} else if (TextUtils.equals(mime, MediaFormat.MIMETYPE_AUDIO_AAC)) {
				mAudioTrackIndex = trackIndex;
			}
		}
		CLog.d(TAG, "MediaMuxer addTrack : " + trackIndex);
		return trackIndex;
	}

	boolean isStarted() {
		return mMuxerStarted;
	}

	/**
	 * 두 encoder 가 모두 start 를 호출하면 muxer를 시작하고 true 를 리턴한다.
	 *
	 * @return
	 */
	boolean start() {
		mStartedCount++;
		if (mStartedCount == 2 && mMuxer != null) {
			mMuxer.start();
			mMuxerStarted = true;
			// Uses the same System.nanoTime()/1000 microsecond clock as the encoders' getPTSUs, so
			// elapsed time comes from presentation timestamps.
			startTimeStamp = System.nanoTime() / 1000L;
			durationSec = 0;
			CLog.d(TAG, "MediaMuxer is started.");
		}
		return mMuxerStarted;
	}

	/**
	 * muxer를 정지하고 해제한다.
	 */
	void stopMediaMuxer() {
		synchronized (mSync) {
			CLog.i(TAG, "stopMediaMuxer");
			try {
				if (mMuxerStarted) {
					mMuxerStarted = false;
					if(mMuxer!=null) {
						mMuxer.stop();
					}
				}
			} catch (Exception e) {
				CLog.w(TAG, "Failed to stop media muxer. : ", e);
			} finally {
				if(mMuxer!=null) {
					mMuxer.release();
					mMuxer = null;
				}
			}
		}
	}


	/**
	 * 인코드된 데이터를 muxer에 기록하고, 녹화 시간과 파일 크기 제한을 검사한다.
	 * @param trackIndex
	 * @param byteBuf
	 * @param bufferInfo
	 */
	void writeSampleData(final int trackIndex, final ByteBuffer byteBuf,
						 final MediaCodec.BufferInfo bufferInfo) {
		synchronized (mSync) {
			if (mMuxer != null && mMuxerStarted) {
				if (MediaUtils.isAvailableStorage()) {
					try {
						mMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);

						fileSize += bufferInfo.size;
						// A sample stamped 2,500,000 µs after start gives 2 s, so progress is
						// reported once per whole-second increase, as 2000 ms.
						long elapsedSec = (bufferInfo.presentationTimeUs - startTimeStamp) / 1000000;
						if (elapsedSec > durationSec) {
							durationSec = elapsedSec;
							RecordEventHandler.get().executeOnRecordingInternal(durationSec * 1000L);
						}

						// The limit is in milliseconds: with a maximum of 5000, durationSec 6
						// gives 6000 > 5000, so MAX_DURATION is raised and the size check is
						// skipped for this sample.
						if(RecordManager.get().getMaxDuration()>0 && RecordManager.get().getMaxDuration()<durationSec*1000) {
							RecordEventHandler.get().executeOnErrorInternal(Nc2SdkError.Error.MAX_DURATION);
							return;
						}

						if(RecordManager.get().getMaxSize()>0 && RecordManager.get().getMaxSize() < fileSize) {
							RecordEventHandler.get().executeOnErrorInternal(Nc2SdkError.Error.MAX_FILE_SIZE);
						}
					} catch (Exception e) {
						CLog.e(TAG, "Exception : trackIndex = " + trackIndex, e);
						// Picks the error code by comparing the failing index with the indices
						// recorded in addTrack.
						if(trackIndex == mVideoTrackIndex) {
							RecordEventHandler.get().executeOnErrorInternal(Nc2SdkError.Error.VIDEO_MUXING_FAIL, "Video muxing fail. trackIndex="+trackIndex);
						} else if(trackIndex == mAudioTrackIndex) {
							RecordEventHandler.get().executeOnErrorInternal(Nc2SdkError.Error.AUDIO_MUXING_FAIL, "Audio muxing fail. trackIndex="+trackIndex);
						} else {
							RecordEventHandler.get().executeOnErrorInternal(Nc2SdkError.Error.UNKNOWN_MUXING_FAIL);
						}
					}
				} else {
					RecordEventHandler.get().executeOnErrorInternal(Nc2SdkError.Error.NOT_ENOUGH_STORAGE);
				}
			}
		}
	}
}
