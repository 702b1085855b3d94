/*
 * Drives a single live media room for a game engine and forwards the room's events and statistics
 * to native code. Each start method posts a task to the main thread. The task stops the current
 * room, builds a new one through MediaRoomFactory with the matching room factory and the shared
 * callback, attaches a stats listener and starts the room. WebRTC stats are condensed into five
 * text blocks for nativeOnReceivedStatsReports. Mic, speaker and stop requests are also posted to
 * the main thread and act only if a room exists.
 */
package com.sybenex.sdk.community.ges;

import android.os.Handler;
import android.os.Looper;

import com.sybenex.sdk.community.live.CommunityLiveError;
import com.sybenex.sdk.community.live.media.CameraBroadcastRoomFactory;
import com.sybenex.sdk.community.live.media.MediaRoomFactory;
import com.sybenex.sdk.community.live.media.ScreenShareRoomFactory;
import com.sybenex.sdk.community.live.media.VideoWatchingRoomFactory;
import com.sybenex.sdk.community.live.media.VoiceChatRoomFactory;
import com.sybenex.sdk.community.live.media.apprtc.CpuMonitor;
import com.sybenex.sdk.community.live.media.room.MediaRoom;
import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.sdk.community.utils.GameEngineUtils;

import java.util.HashMap;
import java.util.Map;

import org.webrtc.StatsReport;

public class CommunityLiveSupport 
{
	private static final String TAG = CommunityLiveSupport.class.getSimpleName();

	private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
	private CpuMonitor cpuMonitor;
	/**
	 * Holds the room most recently created by a start method; it is read and replaced only inside
	 * tasks on the main thread and is not cleared on stop.
	 */
	private MediaRoom mediaRoom;

	/**
	 * Every room created here shares this one callback, so events from any room reach the same
	 * native hooks no matter which room raised them.
	 */
	private MediaRoom.Callback mMediaRoomCallback = new MediaRoom.Callback() 
	{
        @Override
        public void onError(MediaRoom mediaRoom, CommunityLiveError error) 
		{
			nativeMediaRoomOnError(error.domain.name(), error.uri, error.error, error.message);
        }

        @Override
        public void onStarted(MediaRoom mediaRoom) 
		{
			nativeMediaRoomOnStarted();
        }

        @Override
        public void onStopped(MediaRoom mediaRoom) 
		{
			nativeMediaRoomOnStopped();
        }
    };

	private void stopCurrentRoom()
	{
		if (null != mediaRoom)
		{
			mediaRoom.stop();
		}
	}

	private void execute(Runnable runnable)
	{
		if (null != mainThreadHandler)
		{
			mainThreadHandler.post(runnable);
		}
	}

	/**
	 * Flattens a report's name/value list into a map; if a name repeats, the later value replaces
	 * the earlier one.
	 */
	private Map<String, String> getReportMap(StatsReport report) 
	{
		Map<String, String> reportMap = new HashMap<>();

		for (StatsReport.Value value : report.values) 
		{
			reportMap.put(value.name, value.value);
		}

		return reportMap;
	}

	private native void nativeMediaRoomOnError(String domain, String uri, int error, String message);
	private native void nativeMediaRoomOnStarted();
	private native void nativeMediaRoomOnStopped();
	private native void nativeOnReceivedStatsReports(String summary, String bwe, String token, String sendSSRC, String recvSSRC);

	/**
	 * The field is cleared first and recreated only when CpuMonitor is supported, so on
	 * unsupported devices it stays null and the summary omits the CPU line. The same room is
	 * returned so start can be chained.
	 */
	private <T extends MediaRoom> T setStatsListener(T mediaRoom) 
	{
        if(null != this.cpuMonitor)
		{
			this.cpuMonitor = null;
		}

        if(CpuMonitor.isSupported()) 
		{
			this.cpuMonitor = new CpuMonitor(GameEngineUtils.findEngineContext());
		}

        mediaRoom.setOnStatsLagacyListener(new MediaRoom.OnStatsLagacyListener() 
		{
            public void onStatsDelivered(String label, StatsReport[] reports) 
			{
				updateEncoderStatistics(label, reports);
			}
		});
		
        return mediaRoom;
    }

	/**
	 * Sorts one stats delivery into sections: outgoing and incoming SSRC reports, the bandwidth
	 * estimate and the active candidate pair. Each section is written as the report id followed by
	 * name=value lines with "goog" removed from the names.
	 */
	private void updateEncoderStatistics(String label, StatsReport[] reports) 
	{
        StringBuilder summary = new StringBuilder(128);
        StringBuilder bwe = new StringBuilder();
        StringBuilder send = new StringBuilder();
        StringBuilder recv = new StringBuilder();
		StringBuilder candidate = new StringBuilder();

        String targetBitrate = null;
        String actualBitrate = null;
        String fps = null;

        // Only outgoing reports whose googTrackId contains the label plus "v0" are kept; for
        // example, label "cam" matches a track id containing "camv0".
        String trackId = label + "v0";

        for (StatsReport report : reports) 
		{
            // The branches are tested in order, so each report lands in at most the first section
            // it matches.
            if (report.type.equals("ssrc") && report.id.contains("ssrc") && report.id.contains("send")) 
			{
                Map<String, String> reportMap = getReportMap(report);

                String trackMap = reportMap.get("googTrackId");

                if (null != trackMap && trackMap.contains(trackId)) 
				{
                    fps = reportMap.get("googFrameRateSent");

                    send.append(report.id).append("\n");
                    for (StatsReport.Value value : report.values) 
					{
                        String name = value.name.replace("goog", "");
                        send.append(name).append("=").append(value.value).append("\n");
                    }
                }

            } 
			else if (report.type.equals("ssrc") && report.id.contains("ssrc") && report.id.contains("recv")) 
			{
                Map<String, String> reportMap = getReportMap(report);
                String frameWidth = reportMap.get("googFrameWidthReceived");
                
				if (null != frameWidth) 
				{
					recv.append(report.id).append("\n");
					for (StatsReport.Value value : report.values) 
					{
						String name = value.name.replace("goog", "");
						recv.append(name).append("=").append(value.value).append("\n");
					}
                }

            } 
			else if (report.id.equals("bweforvideo")) 
			{
                Map<String, String> reportMap = getReportMap(report);

				// If several reports match, the bitrates come from the last one, while every match
				// is still appended to the bwe text.
				targetBitrate = reportMap.get("googTargetEncBitrate");
				actualBitrate = reportMap.get("googActualEncBitrate");

				bwe.append(report.id).append("\n");
				for (StatsReport.Value value : report.values) 
				{
					// Besides "goog", "Available" is also removed here, so
					// googAvailableSendBandwidth is written as SendBandwidth.
					String name = value.name.replace("goog", "").replace("Available", "");
					bwe.append(name).append("=").append(value.value).append("\n");
				}
            } 
			else if (report.type.equals("googCandidatePair")) 
			{
				Map<String, String> reportMap = getReportMap(report);
				String activeconnection = reportMap.get("googActiveConnection");
				
				if (null != activeconnection && activeconnection.equals("true"))
				{
					candidate.append(report.id).append("\n");
					for (StatsReport.Value value : report.values)
					{
						String name = value.name.replace("goog", "");
						candidate.append(name).append("=").append(value.value).append("\n");
					}
				}
			}
        }

        // Summary lines appear only for values that were found, so with no matching reports and no
        // CPU monitor the summary is empty.
        if(null != fps) 
		{
            summary.append("Fps:  ").append(fps).append("\n");
        }
        if(null != targetBitrate) 
		{
            summary.append("Target BR: ").append(targetBitrate).append("\n");
        }
        if(null != actualBitrate) 
		{
            summary.append("Actual BR: ").append(actualBitrate).append("\n");
        }
        if(null != this.cpuMonitor) 
		{
            summary.append("CPU%: ").append(this.cpuMonitor.getCpuUsageCurrent()).append("/").append(this.cpuMonitor.getCpuUsageAverage()).append(". Freq: ").append(this.cpuMonitor.getFrequencyScaleAverage());
        }

        nativeOnReceivedStatsReports(summary.toString(), bwe.toString(), candidate.toString(), send.toString(), recv.toString());
    }

	/**
	 * Logs at once but applies the change later on the main thread; a call made before any room
	 * exists is dropped, not remembered.
	 */
	public void setEnableMic(boolean aSet)
	{
		CLog.d(TAG, "setEnableMic : %b", aSet);
		execute(new Runnable() 
		{
			@Override
			public void run() 
			{
				if (null != mediaRoom) 
				{
					mediaRoom.setEnabledMic(aSet);
				}
			}
		});
	}

	public void setEnableSpeaker(boolean aSet)
	{
		CLog.d(TAG, "setEnableSpeaker : %b", aSet);
		execute(new Runnable() 
		{
			@Override
			public void run() 
			{
				if (null != mediaRoom) 
				{
					mediaRoom.setEnabledSpeaker(aSet);
				}
			}
		});
	}

	public void startCameraBroadcast(String aEndpoint, String aAuthKey)
	{
		CLog.d(TAG, "startVoiceChat (url=%s)", aEndpoint);
		execute(new Runnable() 
		{
			@Override
			public void run() 
			{
				// The old room is told to stop before its reference is replaced by the newly
				// created one.
				stopCurrentRoom();
				mediaRoom = MediaRoomFactory.create(new CameraBroadcastRoomFactory(aEndpoint, aAuthKey, mMediaRoomCallback));
				setStatsListener(mediaRoom).start();
			}
		});
	}

	public void startScreenShare(String aEndpoint, String aAuthKey)
	{
		CLog.d(TAG, "startVoiceChat (url=%s)", aEndpoint);
		execute(new Runnable() 
		{
			@Override
			public void run() 
			{
				stopCurrentRoom();
				mediaRoom = MediaRoomFactory.create(new ScreenShareRoomFactory(aEndpoint, aAuthKey, mMediaRoomCallback));
				setStatsListener(mediaRoom).start();
			}
		});
	}

	public void startVideoWatching(String aEndpoint, String aAuthKey)
	{
		CLog.d(TAG, "startVoiceChat (url=%s)", aEndpoint);
		execute(new Runnable() 
		{
			@Override
			public void run() 
			{
				stopCurrentRoom();
				mediaRoom = MediaRoomFactory.create(new VideoWatchingRoomFactory(aEndpoint, aAuthKey, mMediaRoomCallback));
				setStatsListener(mediaRoom).start();
			}
		});
	}

	public void startVoiceChat(String aEndpoint, String aAuthKey)
	{
		CLog.d(TAG, "startVoiceChat (url=%s)", aEndpoint);
		execute(new Runnable() 
		{
			@Override
			public void run() 
			{
				stopCurrentRoom();
				mediaRoom = MediaRoomFactory.create(new VoiceChatRoomFactory(aEndpoint, aAuthKey, mMediaRoomCallback));
				setStatsListener(mediaRoom).start();
			}
		});
	}

	/**
	 * The field is not cleared, so later mic or speaker calls still reach the stopped room.
	 */
	public void stopMediaRoom()
	{
		CLog.d(TAG, "stopMediaRoom");
		execute(new Runnable() 
		{
			@Override
			public void run() 
			{
				if (null != mediaRoom) 
				{
					mediaRoom.stop();
				}
			}
		});
	}
}
