/*
 * Checks for firmware updates and downloads them through three workers that share the repository's
 * download records and an app-private FirmwareUpdates directory. The outer worker asks the
 * repository for an update check and, when an update is required, enqueues one DownloadWork for
 * each update that has a URL, as unique work named after model and version. DownloadWork reuses a
 * recorded file whose SHA-256 matches the expected checksum, and otherwise downloads, verifies and
 * records a new one. CleanupWork deletes files the repository no longer lists, and
 * UpdateCheckResult carries the check's outcome from the repository to this worker.
 */
package com.dratalor.syrotix.work;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.model.FirmwareUpdates;
import com.dratalor.syrotix.ui.SmartHomeApp;

import app.syrotix.util.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import okhttp3.ResponseBody;

import app.network.ApiServiceProvider;

import retrofit2.Response;

import repo.DeviceRepository;

public class FirmwareUpdatesWork extends Worker {

    private static final String TAG = FirmwareUpdatesWork.class.getSimpleName();

    private DeviceRepository repository;

    public FirmwareUpdatesWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        repository = DeviceRepository.getInstance(SyroTixDatabase.getInstance());
    }

    @Override
    public Result doWork() {
        AppLog.debug(TAG, "Checking for updates...");

        UpdateCheckResult updateCheckResult = repository.checkForUpdates();
        // When the check reports no available update, the whole job is retried later rather than
        // finishing.
        if (!updateCheckResult.updateAvailable) {
            AppLog.debug(TAG, "Checking for updates failed");
            return Result.retry();
        }

        AppLog.debug(TAG, "Checking for updates succeeded");

        // If no update is required, nothing is enqueued and the job still succeeds.
        if (updateCheckResult.updateRequired) {
            WorkManager workManager = WorkManager.getInstance();
            // Network-connected constraints make each download wait until the device has
            // connectivity.
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            // One builder serves the whole loop, and each build() produces a separate request
            // carrying the input data set just before it.
            OneTimeWorkRequest.Builder workRequestBuilder =
                    new OneTimeWorkRequest.Builder(DownloadWork.class)
                            .setConstraints(constraints);

            // The data builder is reused, but every iteration puts all six keys, so each request
            // holds only the current update's values.
            Data.Builder inputDataBuilder = new Data.Builder();

            StringBuilder uniqueUpdate = new StringBuilder();

            for (FirmwareUpdates firmwareUpdate : updateCheckResult.updates) {
                String updateUrl = firmwareUpdate.getUpdateUrl();
                // Updates without a URL are skipped entirely and get no download work.
                if(updateUrl!=null) {
                    uniqueUpdate.setLength(0);
                    String pcbModelNo = firmwareUpdate.getPcbModelNo();
                    int majorUpdate = firmwareUpdate.getVersionMajorUpdate();
                    int minorUpdate = firmwareUpdate.getVersionMinorUpdate();
                    int revisionUpdate = firmwareUpdate.getVersionRevisionUpdate();
                    String checksum = firmwareUpdate.getChecksum();

                    // The unique name joins model and version, for example model X1 at version
                    // 2.0.5 gives "X1-2.0.5". With REPLACE, enqueuing the same name again cancels
                    // any existing work of that name and substitutes the new request.
                    uniqueUpdate.append(pcbModelNo)
                    .append('-')
                    .append(majorUpdate)
                    .append('.')
                    .append(minorUpdate)
                    .append('.')
                    .append(revisionUpdate);

                    inputDataBuilder
                            .putString(DownloadWork.INPUT_PCB_MODEL_NO, pcbModelNo)
                            .putInt(DownloadWork.INPUT_MAJOR_UPDATE, majorUpdate)
                            .putInt(DownloadWork.INPUT_MINOR_UPDATE, minorUpdate)
                            .putInt(DownloadWork.INPUT_REVISION_UPDATE, revisionUpdate)
                            .putString(DownloadWork.INPUT_UPDATE_URL, updateUrl)
                            .putString(DownloadWork.INPUT_CHECKSUM, checksum);

                    OneTimeWorkRequest downloadWorkRequest =
                            workRequestBuilder
                                    .setInputData(inputDataBuilder.build())
                                    .build();
                    workManager
                            .beginUniqueWork(uniqueUpdate.toString(), ExistingWorkPolicy.REPLACE, downloadWorkRequest)
                            .enqueue();
                }
            }
        }
        return Result.success();
    }

    /**
     * Downloads one firmware file described by its input data. The INPUT_ keys are shared with the
     * enqueuing loop above, so both sides must use these constants.
     */
    public static class DownloadWork extends Worker {
        public static final String INPUT_PCB_MODEL_NO = "pcbModelNo";
        public static final String INPUT_MAJOR_UPDATE = "majorUpdate";
        public static final String INPUT_MINOR_UPDATE = "minorUpdate";
        public static final String INPUT_REVISION_UPDATE = "revisionUpdate";
        public static final String INPUT_UPDATE_URL = "updateUrl";
        public static final String INPUT_CHECKSUM = "checksum";

        private static final String TAG = DownloadWork.class.getSimpleName();

        private String pcbModelNo;
        private int majorVersion;
        private int minorVersion;
        private int revisionVersion;
        private String updateUrl;
        private String checksum;

        private DeviceRepository repository;
        private Context context;

        public DownloadWork(Context context, WorkerParameters workerParams) {
            super(context, workerParams);
            this.context = context;
            repository = DeviceRepository.getInstance(SyroTixDatabase.getInstance());
        }

        /**
         * Hashes the whole file with SHA-256 by draining it through a DigestInputStream, writes
         * the digest as two lowercase hex digits per byte (byte 0x0a becomes "0a") and compares
         * the result to the expected checksum ignoring case. The method returns false for a
         * missing file, a read error, an unavailable algorithm or a null checksum.
         */
        private boolean verifyChecksum(File file) {
            if (file.exists()) {
                MessageDigest md = null;
                try {
                    md = MessageDigest.getInstance("SHA-256");
                    try (DigestInputStream dis = new DigestInputStream(new FileInputStream(file), md)) {
                        while (dis.read() != -1) ;
                        md = dis.getMessageDigest();

                        StringBuilder result = new StringBuilder();
                        for (byte byt : md.digest()) {
                            result.append(String.format("%02x", byt));
                        }

                        return result.toString().equalsIgnoreCase(checksum);
                    } catch (IOException io) {
                        AppLog.error(TAG, "error generating checksum", io);
                        return false;
                    }
                } catch (NoSuchAlgorithmException ne) {
                    AppLog.error(TAG, "", ne);
                }
            }
            return false;
        }

        /**
         * The call runs synchronously on the worker thread. It returns the saved file's absolute
         * path, or null for an unsuccessful response, an empty body or an IOException.
         */
        private String downloadFile(String updateUrl) {
            try {
                Response<ResponseBody> response = ApiServiceProvider.getService()
                        .downloadFile(updateUrl)
                        .execute();
                if (response.isSuccessful() && response.body() != null) {
                    return writeResponseToFile(response.body());
                } else {
                    AppLog.error(TAG, "response unsuccessful" + response.message());
                    return null;
                }
            } catch (IOException e) {
                AppLog.error(TAG, "error downloading bin file", e);
                return null;
            }
        }

        /**
         * Only a real path is saved, keyed by model and version, and then event 65535 is
         * dispatched with no bundle.
         */
        private void recordDownload(String filePath) {
            if (filePath != null) {
                repository.saveDownload(filePath, pcbModelNo, majorVersion, minorVersion, revisionVersion);
                SmartHomeApp.getBundleCache().dispatch(65535, null);
            }
        }

        /**
         * The file name matches the unique work name plus ".bin", for example "X1-2.0.5.bin" in
         * the app-private FirmwareUpdates directory. Mode "rws" makes each write reach storage
         * synchronously.
         */
        private String writeResponseToFile(ResponseBody body) throws IOException {
            File dir = context.getDir("FirmwareUpdates", Context.MODE_PRIVATE);
            String name = pcbModelNo + '-' + majorVersion + '.' + minorVersion + '.' + revisionVersion + ".bin";
            File file = new File(dir, name);
            try (FileChannel outputChannel = new RandomAccessFile(file, "rws").getChannel();
                 ReadableByteChannel inputChannel = Channels.newChannel(body.byteStream())) {
                long offset = 0;
                // transferFrom may move fewer bytes than requested, so it loops, advancing the
                // offset until the body stream has no more bytes.
                long count;
                do {
                    // Requesting Long.MAX_VALUE minus the offset keeps position plus count from
                    // overflowing a long, and a return of 0 ends the loop.
                    count = outputChannel.transferFrom(inputChannel, offset, Long.MAX_VALUE - offset);
                    offset += count;
                } while (count > 0);
            }
            AppLog.debug(TAG, name + " downloaded successfully, size : " + file.length());
            return file.getAbsolutePath();
        }

        @Override
        public Result doWork() {
            // The fields must be filled first because verifyChecksum, writeResponseToFile and
            // recordDownload read them. A missing version number becomes -1.
            pcbModelNo = getInputData().getString(INPUT_PCB_MODEL_NO);
            majorVersion = getInputData().getInt(INPUT_MAJOR_UPDATE, -1);
            minorVersion = getInputData().getInt(INPUT_MINOR_UPDATE, -1);
            revisionVersion = getInputData().getInt(INPUT_REVISION_UPDATE, -1);
            updateUrl = getInputData().getString(INPUT_UPDATE_URL);
            checksum = getInputData().getString(INPUT_CHECKSUM);

            // Asks the repository for a file already saved for this exact model and version.
            String filePath = repository.getDownloadedFilePath(pcbModelNo,
                    majorVersion,
                    minorVersion,
                    revisionVersion);
            boolean isFileAlreadyAvailable = false;
            if (filePath != null) {
                // check sha-256 for the file
                isFileAlreadyAvailable = verifyChecksum(new File(filePath));
            }

            if (!isFileAlreadyAvailable) {
                filePath = downloadFile(updateUrl);
                if (filePath != null) {
                    File downloadedFile = new File(filePath);
                    // A downloaded file that fails verification is deleted and its path dropped,
                    // so it is never recorded and the work retries.
                    if (!verifyChecksum(downloadedFile)) {
                        AppLog.error(TAG, "checksum mismatch for downloaded firmware : " + filePath);
                        AppLog.debug(TAG, "deleting " + filePath + " : " + downloadedFile.delete());
                        filePath = null;
                    }
                }
            } else {
                AppLog.debug(TAG, "firmware already available : " + filePath);
            }

            // A reused file is also recorded again, which dispatches the same event as a fresh
            // download.
            recordDownload(filePath);

            // Retry covers both a failed download and a checksum mismatch.
            if (filePath == null) {
                return Result.retry();
            }

            return Result.success();
        }
    }

    /**
     * Deletes firmware files the repository no longer lists. The comparison uses absolute paths,
     * so it matches the paths that writeResponseToFile returns and recordDownload saves.
     */
    public static class CleanupWork extends Worker {
        private static final String TAG = CleanupWork.class.getSimpleName();

        private Context context;
        private DeviceRepository repository;

        public CleanupWork(Context context, WorkerParameters workerParams) {
            super(context, workerParams);
            this.context = context;
            repository = DeviceRepository.getInstance(SyroTixDatabase.getInstance());
        }

        @Override
        public Result doWork() {
            List<String> downloadedFiles = repository.getDownloadedFilePaths();
            File dir = context.getDir("FirmwareUpdates", Context.MODE_PRIVATE);
            // With no recorded downloads, the else branch empties the directory and then removes
            // it. dir.delete succeeds only if every file was deleted first.
            if (downloadedFiles != null && downloadedFiles.size() != 0) {
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    // delete every file that is no longer recorded as a download
                    for (File file : files) {
                        if (!downloadedFiles.contains(file.getAbsolutePath())) {
                            AppLog.debug(TAG, "deleting " + file.getAbsolutePath() + " : " + file.delete());
                        }
                    }
                }
            } else {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        AppLog.debug(TAG, "deleting " + file.getAbsolutePath() + " : " + file.delete());
                    }
                }
                AppLog.debug(TAG, "deleting dir " + dir.getAbsolutePath() + " : " + dir.delete());
            }
            // The event is dispatched and the job succeeds whatever the deletes returned.
            SmartHomeApp.getBundleCache().dispatch(65535, null);
            return Result.success();
        }
    }

    /**
     * Plain holder filled by the repository. updates is iterated only when updateRequired is true.
     */
    public static class UpdateCheckResult {
        public boolean updateAvailable;
        public boolean updateRequired;
        public List<FirmwareUpdates> updates;

    }
}
