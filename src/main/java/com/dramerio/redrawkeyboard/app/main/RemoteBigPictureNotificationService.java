/*
 * Posts a notification with a big picture downloaded from a URL. The values come packed into an
 * intent by IntentBuilder, and the intent is handled in the background by JobIntentService.
 * enqueueWork schedules the intent; onHandleWork checks the required extras, downloads the picture
 * and optional large icon with Picasso, makes sure the channel exists and posts the notification
 * under the given id. Missing required data or a failed picture download drops the notification
 * without any error.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.R;

import java.io.IOException;

public class RemoteBigPictureNotificationService extends JobIntentService {
	public static final String EXTRA_NOTIFICATION_ID = "notification-id";
	public static final String EXTRA_PENDING_INTENT = "pending-intent";
	public static final String EXTRA_BIG_PICTURE_URL = "big-picture-url";
	public static final String EXTRA_BIG_LARGE_ICON_URL = "big-large-icon-url";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_BODY = "body";
	public static final String EXTRA_SMALL_ICON_RES = "small-icon-res";
	public static final String EXTRA_PRIORITY = "priority";
	public static final String EXTRA_DEFAULTS = "defaults";
	/**
	 * Android 8 and later drop a notification whose channel does not exist, so this channel is
	 * created before each notify; creating it again changes nothing.
	 */
	private static final String CHANNEL_ID = "big-picture";
	
    /**
     * JobIntentService expects the same job id for every enqueue of one service class.
     */
    protected static final transient int JOB_ID = 1985;
    
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, RemoteBigPictureNotificationService.class, JOB_ID, work);
    }

    /**
     * Runs on a background thread, so the blocking Picasso get() calls below are allowed here.
     */
    @Override
    protected void onHandleWork(Intent intent) {
    	if (null == intent) {
    		return;
		}

        // -1 marks a missing id, which makes the check below drop the notification.
        final int id = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);
        final String title = intent.getStringExtra(EXTRA_TITLE);
        final String body = intent.getStringExtra(EXTRA_BODY);
        String bigPictureUrl = intent.getStringExtra(EXTRA_BIG_PICTURE_URL);
        String bigLargeIconUrl = intent.getStringExtra(EXTRA_BIG_LARGE_ICON_URL);
        final Parcelable pendingIntent = intent.getParcelableExtra(EXTRA_PENDING_INTENT);
        final int defaults = intent.getIntExtra(EXTRA_DEFAULTS, 0);
        final int priority = intent.getIntExtra(EXTRA_PRIORITY, 0);
        // Priority and defaults fall back to 0, and the small icon to the app's white logo, when
        // the caller did not set them.
        final int smallIcon = intent.getIntExtra(EXTRA_SMALL_ICON_RES, R.drawable.ic_logo_white);

        // Requires an id, a title, a picture URL and a content intent that is a PendingIntent; the
        // body and the large icon URL are optional.
        if (id == -1 ||
	        title == null ||
	        bigPictureUrl == null ||
	        pendingIntent == null ||
	        !(pendingIntent instanceof PendingIntent)
        ) {
        	return;
        }

	    Bitmap bigPicture, bigLargeIcon = null;

	    try {
		    bigPicture = Picasso.get().load(bigPictureUrl).get();
	    } catch (IOException e) {
		    return;
	    }

	    // If the large icon fails to load, the notification is still posted, just without it.
	    if (bigLargeIconUrl != null) {
		    try {
			    bigLargeIcon = Picasso.get().load(bigLargeIconUrl).get();
		    } catch (IOException e) {
			    // Just do nothing
		    }
	    }
        
		final NotificationCompat.BigPictureStyle style =
	        new NotificationCompat.BigPictureStyle()
		        .setBigContentTitle(title)
		        .setSummaryText(body)
	            .bigPicture(bigPicture);

	    if (null != bigLargeIcon) {
		    style.bigLargeIcon(bigLargeIcon);
	    }

	    NotificationManagerCompat.from(this).createNotificationChannel(
		    new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
			    .setName(getString(R.string.app_name))
			    .build());

		final NotificationCompat.Builder notificationBuilder =
			new NotificationCompat.Builder(this, CHANNEL_ID)
	        .setSmallIcon(smallIcon)
	        .setAutoCancel(true)
			.setContentTitle(title)
			.setContentText(body)
			.setContentIntent((PendingIntent) pendingIntent)
			.setStyle(style)
			.setPriority(priority)
			.setDefaults(defaults);

	    // Posting again with the same id replaces the earlier notification that has that id.
	    NotificationManagerCompat.from(this).notify(id, notificationBuilder.build());
    }
    
    /**
     * Fluent builder for the intent passed to enqueueWork; each setter stores one extra under the
     * key that onHandleWork reads.
     */
    public static class IntentBuilder {
    	private final Intent mIntent;
    	
    	public IntentBuilder(Context context) {
    		mIntent = new Intent(context, RemoteBigPictureNotificationService.class);
		}
    	
    	public IntentBuilder setNotificationId(int id) {
    		mIntent.putExtra(EXTRA_NOTIFICATION_ID, id);
    		return this;
    	}

		public IntentBuilder setPendingIntent(PendingIntent intent) {
    		mIntent.putExtra(EXTRA_PENDING_INTENT, intent);
    		return this;
    	}
    	
    	public IntentBuilder setBigPictureUrl(String url) {
    		mIntent.putExtra(EXTRA_BIG_PICTURE_URL, url);
    		return this;
    	}

	    public IntentBuilder setBigLargeIconUrl(String url) {
		    mIntent.putExtra(EXTRA_BIG_LARGE_ICON_URL, url);
		    return this;
	    }
    	
    	public IntentBuilder setTitle(String title) {
    		mIntent.putExtra(EXTRA_TITLE, title);
    		return this;
    	}
    	
    	public IntentBuilder setBody(String body) {
    		mIntent.putExtra(EXTRA_BODY, body);
    		return this;
    	}
    	
    	public IntentBuilder setSmallIconRes(int res) {
    		mIntent.putExtra(EXTRA_SMALL_ICON_RES, res);
    		return this;
    	}
    	
    	public IntentBuilder setPriority(int priority) {
    		mIntent.putExtra(EXTRA_PRIORITY, priority);
    		return this;
    	}
    	
    	public IntentBuilder setDefaults(int defaults) {
    		mIntent.putExtra(EXTRA_DEFAULTS, defaults);
    		return this;
    	}
    	
    	/**
    	 * Returns a copy, so later setter calls on this builder do not change intents already
    	 * built.
    	 */
    	public Intent build() {
    		return new Intent(mIntent);
    	}
    }
}
