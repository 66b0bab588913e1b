package com.ixlerel.dev1001397.app1177653;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.ixlerel.dev1001397.app1177653.stubs.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The host's part under Robolectric, which runs no service by itself: each started intent goes to
 * the real service class (one live instance per service, an IntentService handles it at once), the
 * bound services' own binders are registered, MediaPlayer gets media info for each data source,
 * the device has its external storage mounted, and the stand-in server stands for the remote hosts. The app's classes do all the rest.
 */
public final class AppHost {

    /** Length the host's media player reports for every track. */
    public static final int TRACK_MILLIS = 180_000;

    public final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, ServiceController<?>> services = new HashMap<>();
    private int startId;
    public ActivityController<? extends Activity> controller;
    /** Robolectric records bind intents among the started ones; these are the app's, and are not started. */
    private final Intent[] bindIntents;

    public AppHost() throws IOException {
        StandInServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), service(AudioService.class).onBind(null));
        Intent cacheIntent = new Intent(app, AudioCacheService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheIntent,
                cacheIntent.getComponent(), service(AudioCacheService.class).onBind(cacheIntent));
        bindIntents = new Intent[]{cacheIntent,
                new Intent("com.ixlerel.dev1001397.app1177653.audio.action.START", null, app, AudioService.class)};
    }

    /** The live instance of a service, created on first use. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> serviceClass) {
        ServiceController<?> controller = services.get(serviceClass);
        if (controller == null) {
            controller = Robolectric.buildService(serviceClass).create();
            services.put(serviceClass, controller);
        }
        return (T) controller.get();
    }

    /** Starts a launcher entry of the manifest: the first, or the one whose class name ends with the given name. */
    public Activity launch(String name) throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> entries = app.getPackageManager().queryIntentActivities(main, 0);
        String className = entries.get(0).activityInfo.name;
        for (ResolveInfo entry : entries) {
            if (name != null && entry.activityInfo.name.endsWith(name)) {
                className = entry.activityInfo.name;
            }
        }
        Intent intent = new Intent(main).setClassName(app, className);
        controller = Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent).setup();
        settle();
        return controller.get();
    }

    /** Rotates the screen: the activity is recreated as on a configuration change. */
    public Activity recreate() {
        controller.recreate();
        settle();
        return controller.get();
    }

    /** Closes the screen and destroys the services, so that none stays registered for the next run. */
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        for (ServiceController<?> service : services.values()) {
            service.destroy();
        }
    }

    /** Runs the main thread and the started services until both are quiet. */
    public void settle() {
        long deadline = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 5; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (runStartedServices() || (backgroundTasksRunning() && System.currentTimeMillis() < deadline)) {
                quiet = 0;
            } else {
                quiet++;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /** True while an AsyncTask of the app (a cache sync pass, an info task, a file deletion) runs or waits. */
    private static boolean backgroundTasksRunning() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    private boolean runStartedServices() {
        boolean ran = false;
        Intent intent;
        next:
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            for (Intent bindIntent : bindIntents) {
                if (bindIntent.filterEquals(intent)) {
                    continue next;
                }
            }
            ran = true;
            try {
                Class<?> serviceClass = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(serviceClass)) {
                    Robolectric.buildIntentService(serviceClass.asSubclass(IntentService.class), intent)
                            .create().handleIntent().destroy();
                } else {
                    service(serviceClass.asSubclass(Service.class));
                    services.get(serviceClass).withIntent(intent).startCommand(0, ++startId);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return ran;
    }
}
