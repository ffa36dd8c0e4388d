// Stand-in for the Fetch2 download library's Fetch (not served here): a small replacement that really
// downloads. Each request's URL is written to its file on background threads, at most the configured
// number at once and the rest queued; records live in memory for the running app; listeners and
// callbacks are called on the main thread. A resumed download asks for the rest of the file (Range)
// and starts again from the beginning when the server sends it whole.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

public interface Fetch {

    Fetch addListener(FetchListener listener);

    Fetch removeListener(FetchListener listener);

    Fetch enqueue(Request request, Func<Request> func, Func<Error> func2);

    Fetch getDownloads(Func<List<Download>> func);

    Fetch pause(int id);

    Fetch resume(int id);

    /** Takes the record away and keeps its file. */
    Fetch remove(int id);

    /** Takes the record away and deletes its file. */
    Fetch delete(int id);

    Fetch removeAll();

    Fetch deleteAll();

    class Impl implements Fetch {

        private final Map<Integer, Record> records = new LinkedHashMap<>();
        private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
        private final Handler main = new Handler(Looper.getMainLooper());
        private final ExecutorService executor;
        private int lastId;

        private Impl(FetchConfiguration configuration) {
            executor = Executors.newFixedThreadPool(configuration.concurrentLimit, r -> {
                Thread thread = new Thread(r, "fetch");
                thread.setDaemon(true);
                return thread;
            });
        }

        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Impl(configuration);
        }

        @Override
        public Fetch addListener(FetchListener listener) {
            listeners.add(listener);
            return this;
        }

        @Override
        public Fetch removeListener(FetchListener listener) {
            listeners.remove(listener);
            return this;
        }

        @Override
        public synchronized Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
            // Ids here count up from 1 for each instance. Fetch2 instead gives a request an id
            // derived from its URL and file, so the id that listeners see may differ from
            // request.getId().
            Record record = new Record(++lastId, request.getUrl(), request.getFile(), new HashMap<>(request.getHeaders()));
            records.put(record.id, record);
            tell(record, (l, d) -> l.onAdded(d));
            queue(record);
            tell(record, (l, d) -> l.onQueued(d, false));
            // func2 is never called in this stub, while Fetch2 calls it when an enqueue fails.
            main.post(() -> func.call(request));
            return this;
        }

        @Override
        public Fetch getDownloads(Func<List<Download>> func) {
            List<Download> downloads = new ArrayList<>();
            synchronized (this) {
                for (Record record : records.values()) {
                    downloads.add(record.copy());
                }
            }
            main.post(() -> func.call(downloads));
            return this;
        }

        @Override
        public synchronized Fetch pause(int id) {
            Record record = records.get(id);
            if (record != null && (record.status == Status.QUEUED || record.status == Status.DOWNLOADING)) {
                record.run++;
                record.status = Status.PAUSED;
                record.bytesPerSecond = 0;
                tell(record, (l, d) -> l.onPaused(d));
            }
            return this;
        }

        @Override
        public synchronized Fetch resume(int id) {
            Record record = records.get(id);
            if (record != null && record.status == Status.PAUSED) {
                queue(record);
                tell(record, (l, d) -> l.onResumed(d));
            }
            return this;
        }

        @Override
        public Fetch remove(int id) {
            return drop(id, false);
        }

        @Override
        public Fetch delete(int id) {
            return drop(id, true);
        }

        @Override
        public synchronized Fetch removeAll() {
            for (Integer id : new ArrayList<>(records.keySet())) {
                drop(id, false);
            }
            return this;
        }

        @Override
        public synchronized Fetch deleteAll() {
            for (Integer id : new ArrayList<>(records.keySet())) {
                drop(id, true);
            }
            return this;
        }

        private synchronized Fetch drop(int id, boolean deleteFile) {
            Record record = records.remove(id);
            if (record != null) {
                // A running download sees the changed run number and stops before its next write.
                record.run++;
                record.bytesPerSecond = 0;
                if (deleteFile) {
                    new File(record.file).delete();
                    record.status = Status.DELETED;
                    tell(record, (l, d) -> l.onDeleted(d));
                } else {
                    record.status = Status.REMOVED;
                    tell(record, (l, d) -> l.onRemoved(d));
                }
            }
            return this;
        }

        private void queue(Record record) {
            int run = ++record.run;
            record.status = Status.QUEUED;
            executor.execute(() -> download(record, run));
        }

        private void download(Record record, int run) {
            HttpURLConnection connection = null;
            try {
                synchronized (this) {
                    if (record.run != run) return;
                    record.status = Status.DOWNLOADING;
                    tell(record, (l, d) -> l.onStarted(d, new ArrayList<DownloadBlock>(), 1));
                }
                // The request's headers are kept on the record but never set on the connection,
                // unlike Fetch2, which sends them with the request.
                connection = (HttpURLConnection) new URL(record.url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                if (record.downloaded > 0) {
                    connection.setRequestProperty("Range", "bytes=" + record.downloaded + "-");
                }
                int code = connection.getResponseCode();
                if (code >= 300) throw new IOException("HTTP " + code);
                boolean append = code == 206;
                long length = connection.getContentLengthLong();
                File file = new File(record.file);
                OutputStream out;
                synchronized (this) {
                    if (record.run != run) return;
                    if (!append) record.downloaded = 0;
                    record.total = length < 0 ? -1 : record.downloaded + length;
                    file.getParentFile().mkdirs();
                    out = new FileOutputStream(file, append);
                }
                try (out; InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    long mark = System.currentTimeMillis();
                    long markBytes = record.downloaded;
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        synchronized (this) {
                            if (record.run != run) return;
                            out.write(buffer, 0, n);
                            record.downloaded += n;
                            long now = System.currentTimeMillis();
                            if (now - mark >= 500) {
                                record.bytesPerSecond = (record.downloaded - markBytes) * 1000 / (now - mark);
                                mark = now;
                                markBytes = record.downloaded;
                                long eta = record.total > 0 && record.bytesPerSecond > 0
                                        ? (record.total - record.downloaded) * 1000 / record.bytesPerSecond : -1;
                                tell(record, (l, d) -> l.onProgress(d, eta, d.getDownloadedBytesPerSecond()));
                            }
                        }
                    }
                }
                synchronized (this) {
                    if (record.run != run) return;
                    record.status = Status.COMPLETED;
                    record.total = record.downloaded;
                    record.bytesPerSecond = 0;
                    tell(record, (l, d) -> l.onCompleted(d));
                }
            } catch (IOException e) {
                synchronized (this) {
                    if (record.run != run) return;
                    record.status = Status.FAILED;
                    record.bytesPerSecond = 0;
                    tell(record, (l, d) -> l.onError(d, Error.UNKNOWN, e));
                }
            } finally {
                if (connection != null) connection.disconnect();
            }
        }

        /** Hands each listener, on the main thread, a copy of the record as it is now. */
        private void tell(Record record, BiConsumer<FetchListener, Download> event) {
            Download download = record.copy();
            main.post(() -> {
                for (FetchListener listener : listeners) {
                    event.accept(listener, download);
                }
            });
        }

        private static class Record implements Download {

            final int id;
            final String url;
            final String file;
            final Map<String, String> headers;
            Status status = Status.NONE;
            long downloaded;
            long total = -1;
            long bytesPerSecond;
            // Changed whenever the download is paused, resumed or dropped, so a running copy stops.
            int run;

            Record(int id, String url, String file, Map<String, String> headers) {
                this.id = id;
                this.url = url;
                this.file = file;
                this.headers = headers;
            }

            Record copy() {
                Record copy = new Record(id, url, file, headers);
                copy.status = status;
                copy.downloaded = downloaded;
                copy.total = total;
                copy.bytesPerSecond = bytesPerSecond;
                return copy;
            }

            @Override
            public int getId() {
                return id;
            }

            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public String getFile() {
                return file;
            }

            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public int getProgress() {
                if (status == Status.COMPLETED) return 100;
                return total > 0 ? (int) (downloaded * 100 / total) : -1;
            }

            @Override
            public long getDownloadedBytesPerSecond() {
                return bytesPerSecond;
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        }
    }
}
