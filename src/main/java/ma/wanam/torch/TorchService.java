/*
 * Runs a started service whose status, one of the STATUS codes, controls a foreground notification
 * and is broadcast to listeners. A START intent launches a CaptureThread and moves an idle or
 * errored status to TORCH, which puts the service in the foreground. A STOP intent, or destruction
 * while lit, moves the status to PROCESSING, interrupts the thread and waits for it to end. After
 * a two-second delay on the handler, the status returns to IDLE and the service stops itself.
 * Every status change passes through updateStatus, which sets the foreground state and sends the
 * status-changed broadcast.
 */
package ma.wanam.torch;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import java.lang.ref.WeakReference;

/**
 * Torch notification service.
 * Main: intent (TorchService.ACTION_TORCH_NOTIFICATION_STATUS_CHANGED) to get broadcast.  intent.getIntExtra(TorchService.EXTRA_TORCH_STATUS)
 **/
public class TorchService extends Service {
    /**
     * Start TorchService action
     */
    public static final String ACTION_TORCH_NOTIFICATION_START = "wanam.intent.action.TORCH_NOTIFICATION_START";

    /**
     * Stop TorchService action
     */
    public static final String ACTION_TORCH_NOTIFICATION_STOP = "wanam.intent.action.TORCH_NOTIFICATION_STOP";

    /**
     * Broadcast TorchService status action
     */
    public static final String ACTION_TORCH_NOTIFICATION_STATUS_CHANGED = "wanam.intent.action.TORCH_NOTIFICATION_STATUS_CHANGED";

    /**
     * Status message extra
     */
    public static final String EXTRA_STATUS_MESSAGE = "statusMessage";
	
    /**
     * Status extra
     */
    public static final String EXTRA_TORCH_STATUS = "torchStatus";
	
    /**
     * Status codes
     */
    public static final int STATUS_ERROR = -1;
    /**
     * These codes travel in EXTRA_TORCH_STATUS of every status broadcast; only TORCH puts the
     * service in the foreground.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_TORCH = 1;
    public static final int STATUS_PROCESSING = 2;

    /**
     * Torch notification ID.
     */ 
    private static final int TORCH_NOTIFICATION_ID = 3;
	
    /**
     * Torch notification.
     */    
    private Notification mNotification;
    
    /**
     * Status
     */
    private int mTorchONStatus;
    
    /**
     * Capture thread
     */
    private CaptureThread mCaptureThread;
    
    /**
     * Task ended msg.
     */  
    private static final int MSG_TASK_ENDED = 1;
    
    /**
     * Task error msg.
     */      
    private static final int MSG_TASK_ERROR = 2;
	
    /**
     * Handle async jobs.
     */  
    private static Handler mHandler;
    
    
    @Override
    @SuppressLint("NewApi")
    public void onCreate() {
        super.onCreate();

        // The static handler holds the service only weakly. onDestroy nulls it, so the next
        // onCreate builds a new one bound to the new instance.
        if (mHandler == null)
		{		
		    mHandler = new IncomingHandler(this);
		}
        mTorchONStatus = STATUS_IDLE;
		
        // build notification
        @SuppressWarnings("deprecation")
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_flash);
        Notification.Builder builder = new Notification.Builder(this).setOngoing(true)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.ic_launcher)
				.setWhen(System.currentTimeMillis())
				.setContent(contentView);

		// Below API 16, Notification.Builder offers only getNotification, so build is used from 16
		// on.
		if (Build.VERSION.SDK_INT < 16) {
			 mNotification = builder.getNotification();
		} else {
			 mNotification = builder.build();
		}
        
		mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotification.defaults = Notification.DEFAULT_ALL;
    }

	@Override
    @SuppressLint("NewApi")
	public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without an action, stops the service; an action other than START
        // or STOP is ignored. START_NOT_STICKY keeps the system from recreating the service after
        // it is killed.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals(ACTION_TORCH_NOTIFICATION_START)) {
                startTorchNotification();
            } else if (intent.getAction().equals(ACTION_TORCH_NOTIFICATION_STOP)) {
               stopTorchNotification();
            }
        } else {
            stopSelf();
        }
       
        return Service.START_NOT_STICKY;
    }
	
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() 
    {
        // Only a lit service runs the stop sequence here; in any other state the handler reference
        // is simply dropped.
        if (isTorchON()) 
		{
            stopTorchNotification();
        }
        
        mHandler = null;
        super.onDestroy();
    }
    
    private boolean isTorchON() {
        return mTorchONStatus == STATUS_TORCH;
    }
    
    private boolean isProcessing() {
        return mTorchONStatus == STATUS_PROCESSING;
    }
    
    static class IncomingHandler extends Handler {
    	private final WeakReference<TorchService> mService; 

    	IncomingHandler(TorchService service) {
            mService = new WeakReference<TorchService>(service);
        }
    	
		@Override
		public void handleMessage(Message msg) {
			// Through the weak reference, a message for a service that has been collected is
			// dropped instead of keeping that service alive.
			TorchService service = mService.get();
            if (service != null) {
                service.handleMessage(msg);
            }
		}
    }
    
    public void handleMessage(Message msg) {
        // MSG_TASK_ENDED runs the normal stop sequence. MSG_TASK_ERROR drops the thread and
        // reports STATUS_ERROR with msg.obj as the message, after which a START can begin again.
        if (msg.what == MSG_TASK_ENDED) {
            stopTorchNotification();
        } else if (msg.what == MSG_TASK_ERROR) {
            mCaptureThread = null;
            updateStatus(STATUS_ERROR, (String) msg.obj);
        }
    }
    
    private void updateStatus(int status, String message) {
        mTorchONStatus = status;
        
        // The service is in the foreground with the notification only in TORCH; IDLE, PROCESSING
        // and ERROR all remove it.
        if (isTorchON()) {
            startForeground(TORCH_NOTIFICATION_ID, mNotification);
        } else {
            stopForeground(true);
        }
        
		Intent intent = new Intent(ACTION_TORCH_NOTIFICATION_STATUS_CHANGED);
        intent.putExtra(EXTRA_TORCH_STATUS, mTorchONStatus);

        // In the code shown, only errors passed through handleMessage carry a message; plain
        // status changes leave the extra out.
        if (message != null) {
            intent.putExtra(EXTRA_STATUS_MESSAGE, message);
        }
        
        sendBroadcast(intent);
    }
    
    private void updateStatus(int status) {
        updateStatus(status, null);
    }
    
    private void startTorchNotification() {
        // A START that arrives during PROCESSING, including the two-second stop window, is
        // ignored, so the thread is not restarted.
        if (!isTorchON() && !isProcessing()) {
            mCaptureThread = new CaptureThread();
            mCaptureThread.start();
			
            updateStatus(STATUS_TORCH);
        }
    }

    private void stopTorchNotification() {
        if (isTorchON()) {
            // PROCESSING is broadcast before the wait, so listeners see the stop begin, and it
            // blocks any START until IDLE.
            updateStatus(STATUS_PROCESSING);
            
			try {
			     mCaptureThread.interrupt();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
            while (mCaptureThread.isAlive());
            
            // After two seconds the status returns to IDLE, which also removes the foreground
            // notification, and the service stops itself.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCaptureThread = null;
                    updateStatus(STATUS_IDLE);
                    stopSelf();
                }
            }, 2000);
        }
    }
    
	// Capture thread
    private class CaptureThread extends Thread {
        @Override
        public void run() {
            
			try {
				// run checks the interrupt flag once and returns whether or not it is set, so the
				// thread ends shortly after it starts.
				if (isInterrupted()) 
				{
                    return;
                }
            } catch (Throwable e) { 
				
			}  
        }
		
        
    }    
}
