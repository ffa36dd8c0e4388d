/*
 * Runs one app-wide download queue on the Fetch library and shows each download's state as a
 * system notification. getInstance builds the shared Fetch client, notification channel, tap
 * intent and a listener once, and most of the listener's callbacks pass the download to
 * updateNotifications. Completed files also go to the media scanner. addDownloadRequest checks the
 * target path, looks for the same URL or an existing file, then enqueues and reports the result by
 * toast. All state is static, so getInstance must run before updateNotifications or any instance
 * method.
 */
package com.valrevio.animehyper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class DownloadManage {

    private static DownloadManage downloadManage;
    /**
     * Replaced on every getInstance call; the listener and the toasts read this field when they
     * run, so they use the most recently passed context.
     */
    private static Context context;
    private static Fetch fetch;
    /**
     * One builder serves every download: each update overwrites its title, text and progress
     * before posting, and the download id used as notification id keeps downloads apart.
     */
    private static NotificationCompat.Builder builder;
    private static PendingIntent pendingIntent;
    private static NotificationManagerCompat nmc;


    /**
     * Only the first call builds Fetch and registers the listener, so later calls just swap the
     * context and return the same object without adding a second listener.
     */
    public static DownloadManage getInstance(Context context){
        DownloadManage.context = context;
        if(downloadManage == null) {
            downloadManage = new DownloadManage();
            DownloadManage.context = context;

            // At most three downloads transfer at once; the rest wait in Fetch's queue.
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(DownloadManage.context)
                    .setDownloadConcurrentLimit(3)
                    .build();

            fetch = Fetch.Impl.getInstance(fetchConfiguration);

            Intent intent = new Intent(DownloadManage.context, DownloadList.class);
            // Tapping any download notification opens the download list screen.
            pendingIntent = PendingIntent.getActivity(DownloadManage.context, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE);
            nmc = NotificationManagerCompat.from(DownloadManage.context);

            // The builder and the channel use the same id; on API 26+ a notification is shown only
            // if its channel is registered, hence the channel setup below.
            builder = new NotificationCompat.Builder(DownloadManage.context, "ANIMEHYPER_CHANNEL");
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "Anime Hyper";
                String description = "Anime Hyper Download";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel("ANIMEHYPER_CHANNEL", name, importance);
                channel.setDescription(description);
                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }

            // Waiting, added, block and start events are ignored; queued, progress, pause, resume,
            // cancel, remove, delete, error and completion events refresh the notification.
            fetch.addListener(new FetchListener() {
                @Override
                public void onWaitingNetwork(@NonNull Download download) {}

                @Override
                public void onAdded(@NonNull Download download) {}

                @Override
                public void onQueued(@NonNull Download download, boolean b) {
                    updateNotifications(download);
                }

                @Override
                public void onCompleted(@NonNull Download download) {
                    updateNotifications(download);
                    // Indexes the finished file so media apps can list it.
                    scanFile(DownloadManage.context, download.getFile(), "mp4");
                }

                @Override
                public void onProgress(@NonNull Download download, long l, long l1) {
                    updateNotifications(download);
                }

                @Override
                public void onPaused(@NonNull Download download) {
                    updateNotifications(download);
                }

                @Override
                public void onResumed(@NonNull Download download) {
                    updateNotifications(download);
                }

                @Override
                public void onCancelled(@NonNull Download download) {
                    updateNotifications(download);
                }

                @Override
                public void onRemoved(@NonNull Download download) {
                    updateNotifications(download);
                }

                @Override
                public void onDeleted(@NonNull Download download) {
                    updateNotifications(download);
                }

                @Override
                public void onDownloadBlockUpdated(@NonNull Download download, @NonNull DownloadBlock downloadBlock, int i) {}

                @Override
                public void onStarted(@NonNull Download download, @NonNull List<? extends DownloadBlock> list, int i) {}

                @Override
                public void onError(@NonNull Download download, @NonNull Error error, @Nullable Throwable throwable) {
                    updateNotifications(download);
                }

            });
        }
        return downloadManage;
    }

    public static void scanFile(Context context, String file, String ext) {
        // No completion callback is passed, so callers are not told when indexing ends.
        MediaScannerConnection.scanFile(context, new String[]{file}, new String[]{ext}, null);
    }

    public static void updateNotifications(Download d){
        // The title is rebuilt from the anime and episode headers set in addDownloadRequest, then
        // cut by Utils.limitString with a limit of 30.
        String ContentTitle = d.getHeaders().get("anime")+" - الحلقة "+d.getHeaders().get("episode");
        builder.setContentTitle(Utils.limitString(ContentTitle, 30));
        if(d.getStatus() == Status.DOWNLOADING || d.getStatus() == Status.QUEUED){
            builder.setContentText(Utils.SpeedCal(d.getDownloadedBytesPerSecond()))
                    .setAutoCancel(false)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setShowWhen(false)
                    .setOnlyAlertOnce(true)
                    .setSmallIcon(R.drawable.ic_download)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
            // Progress is drawn against a max of 100, so a download at 45 percent fills 45 of 100.
            builder.setProgress(100, d.getProgress(), false);
            nmc.notify(d.getId(), builder.build());
        }
        if(d.getStatus() == Status.COMPLETED){
            // A max of 0 removes the bar; the icon and priority stay as the shared builder last
            // had them.
            builder.setContentText("تحميل مكتمل").setProgress(0, 0, false)
                    .setOngoing(false).setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            nmc.notify(d.getId(), builder.build());
        }
        // These statuses remove the notification; statuses not listed in any branch leave it
        // unchanged.
        if(d.getStatus() == Status.PAUSED || d.getStatus() == Status.DELETED || d.getStatus() == Status.REMOVED
                || d.getStatus() == Status.FAILED || d.getStatus() == Status.CANCELLED){
            nmc.cancel(d.getId());
        }
    }

    /**
     * Builds the target file, rejects paths that leave the app folder, then asynchronously checks
     * for duplicates and enqueues; all outcomes are reported only by toast.
     */
    public void addDownloadRequest(String url, String anime_name, String anime_episode, String episode_type){

        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath()+"/Anime Hyper");
        // The name joins the three arguments, e.g. anime "A", episode "5", type "B" gives "A - 5 -
        // B.mp4" under Movies/Anime Hyper.
        File file = new File(directory.getPath()+"/"+anime_name+" - "+anime_episode+" - "+episode_type+".mp4");

        // The names come from the caller, so a part such as ../ could move the path out of the
        // folder; such paths get the error toast and nothing is queued.
        if (!isInsideDirectory(directory, file)) {
            downloadProblem();
            return;
        }

        // The lookup is asynchronous, so the duplicate check and enqueue run in this callback
        // after the method has returned.
        fetch.getDownloads(new Func<List<Download>>() {
            @Override
            public void call(@NonNull List<Download> downloads) {
                // Each request keeps its own answer, so two quick requests can't mix them up.
                boolean exist = false;
                for(Download download:downloads){
                    // Matches any download Fetch still lists with the same URL, whatever its
                    // status.
                    if(download.getUrl().equals(url)){
                        exist = true;
                    }
                }
                // A known URL or a file already on disk both count as already downloaded.
                if(!exist && !file.exists()) {
                    Request request = new Request(url, file.getPath());
                    request.setPriority(Priority.HIGH);
                    request.setNetworkType(NetworkType.ALL);
                    request.addHeader("anime", anime_name);
                    // Removes the literal word matched here and trims, so that word followed by "
                    // 5" becomes "5" in the header.
                    request.addHeader("episode", anime_episode.replaceAll("الحلقة","").trim());
                    fetch.enqueue(request, new Func<Request>() {
                        @Override
                        public void call(@NonNull Request request) {
                            downloadStarting();
                        }
                    }, new Func<Error>() {
                        @Override
                        public void call(@NonNull Error error) {
                            downloadProblem();
                        }
                    });
                } else {
                    downloadAlreadyExist();
                }
            }
        });

    }

    public Fetch getFetch(){
        return fetch;
    }

    /**
     * Resolves both paths canonically, so ".../Anime Hyper/../x.mp4" becomes ".../Movies/x.mp4"
     * and fails the prefix test.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            // The trailing separator stops a sibling such as "Anime Hyper2" from passing as inside
            // "Anime Hyper".
            String base = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside.
            return false;
        }
    }

    private void downloadStarting(){
        Toast.makeText(context, "جار التحميل ...", Toast.LENGTH_SHORT).show();
    }

    private void downloadAlreadyExist(){
        Toast.makeText(context, "تم تحميل هذه الحلقة سابقا", Toast.LENGTH_SHORT).show();
    }

    private void downloadProblem(){
        Toast.makeText(context, "حدث خطأ في التحميل", Toast.LENGTH_SHORT).show();
    }

}
