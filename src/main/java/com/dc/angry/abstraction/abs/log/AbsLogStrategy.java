/*
 * Buffers log records of one log type in files under the cache log directory and reads them back
 * in chunks for upload. write turns a record into JSON. If the current file would pass 2 MiB,
 * write first renames that file to a uniquely named .cache file and prunes old ones, then passes
 * the JSON to the log machine. traverse builds a fresh iterator that first renames pending files
 * to .cache names, then yields each file's lines in chunks with a flag telling whether that file
 * is done. Subclasses supply handle, which decides when to write instead of send.
 */
package com.dc.angry.abstraction.abs.log;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.interfaces.log.ILogMachine;
import com.dc.angry.api.interfaces.log.ILogMachineStrategy;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.arch.tuple.Tuple3;
import com.dc.angry.utils.common.CachePathUtils;
import com.dc.angry.utils.common.FileIOUtils;
import com.dc.angry.utils.log.Agl;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public abstract class AbsLogStrategy<T extends IBackendLogService.AbsLogInfo> implements ILogMachineStrategy<T> {

    /**
     * Files renamed to carry this suffix are the ones picked up for pruning and traversal; files
     * of the log type without it get renamed before a traversal.
     */
    private static final String SUFFIX = ".cache";

    /**
     * After a rotation, at most this many .cache files of one type are kept and older ones are
     * deleted.
     */
    private static final int MAX_FILE_COUNT = 5;
    /**
     * 2 MiB is both the size at which write rotates a file and the most bytes a single next call
     * reads from one file.
     */
    private static final long MAX_READ_LENGTH = 1024L * 1024L * 2;

    protected ILogMachine<T> mLogMachine;

    public AbsLogStrategy(ILogMachine<T> logMachine) {
        this.mLogMachine = logMachine;
    }

    @Override
    public Iterator<Tuple3<File, List<String>, Boolean>> traverse() {
        return new LogMachineIterator(mLogMachine.logType());
    }

    /**
     * Names that already end in the suffix are kept, so renaming twice is harmless; others get a
     * random UUID plus the suffix, e.g. crash.log becomes crash.log-<uuid>.cache, so rotating the
     * same name again never collides.
     */
    private String cacheFileName(String name){
        if (name.endsWith(SUFFIX)) {
            return name;
        } else {
            return String.format("%s-%s%s", name, UUID.randomUUID().toString(), SUFFIX);
        }
    }

    public void write(T info) {
        String content = JSON.toJSONString(info);
        // Length is counted in bytes of the default charset, the same unit as File.length, so the
        // 2 MiB check compares like with like.
        long byteNum = content.getBytes().length;
        File logFile = new File(CachePathUtils.getLogDirPath(), mLogMachine.getFileName(System.currentTimeMillis()));
        File parentFile = logFile.getParentFile();
        // The file is rotated before the record is handed on, so a file that would pass 2 MiB is
        // moved aside first; a file that does not exist is never rotated.
        if (logFile.exists() && (logFile.length() + byteNum > MAX_READ_LENGTH)) {
            File destFile = new File(parentFile, cacheFileName(logFile.getName()));
            logFile.renameTo(destFile);
            if (parentFile != null && parentFile.exists()) {
                cleanCacheFiles(parentFile);
            }
        }
        mLogMachine.write(content);
    }

    /**
     * Keeps only the MAX_FILE_COUNT newest .cache files of this type by deleting the oldest; e.g.
     * with 8 files removeCount is 3, and the three with the smallest lastModified are deleted.
     */
    private void cleanCacheFiles(File parentFile) {
        File[] files = parentFile.listFiles((dir, name) -> {
            return name.startsWith(mLogMachine.logType())
                    && name.endsWith(SUFFIX);
        });
        if (files != null && files.length > MAX_FILE_COUNT) {
            int removeCount = files.length - MAX_FILE_COUNT;
            // Collects the oldest files, sorted by modification time, up to removeCount
            List<File> removeFileArray = new ArrayList<>();
            for (File file : files) {
                if (removeFileArray.size() == 0) {
                    removeFileArray.add(file);
                } else {
                    int start = removeFileArray.size() - 1;
                    int insertAt = -1;
                    // Scanning from the back leaves insertAt at the lowest index whose file is
                    // newer, which is the sorted position; equal times don't count as older, so
                    // such a file goes after.
                    while (start >= 0) {
                        File value = removeFileArray.get(start);
                        if (file.lastModified() < value.lastModified()) {
                            insertAt = start;
                        }
                        start-- ;
                    }
                    if (insertAt >= 0) {
                        removeFileArray.add(insertAt, file);
                        // Removing the last entry drops the newest candidate, so the list holds
                        // only the removeCount oldest files.
                        if (removeFileArray.size() > removeCount) {
                            removeFileArray.remove(removeFileArray.size() - 1);
                        }
                    } else if (removeFileArray.size() < removeCount) {
                        removeFileArray.add(file);
                    }
                }
            }
            for (File f : removeFileArray) {
                f.delete();
            }
        }
    }

    /**
     * Walks the collected files in list order; lastAccessIndex is the byte offset at which to
     * resume in the current file (-1 or 0 mean the start), and curUploadCount counts records
     * yielded across all files.
     */
    private class LogMachineIterator implements Iterator<Tuple3<File, List<String>, Boolean>> {
        private List<File> logFiles = new ArrayList<>();
        private int curFileIndex;
        private long lastAccessIndex = -1;
        private int curUploadCount = 0;

        LogMachineIterator(String logType) {
            File logDir = new File(CachePathUtils.getLogDirPath());
            // Pending files are renamed first, so the listing below already sees them under .cache
            // names; empty files are left as they are.
            moveFileToCache(logDir, logType);
            File[] files = logDir.listFiles((dir, name) -> {
                return name.startsWith(logType)
                        && name.endsWith(SUFFIX);
            });
            if (files != null) {
                logFiles.addAll(Arrays.asList(files));
            }
            // Files the log machine keeps elsewhere are appended after the cache files and read
            // the same way, unless isXCrashFile accepts them.
            File[] otherFiles = mLogMachine.logFilesFromOtherPlace();
            if (otherFiles != null) {
                logFiles.addAll(Arrays.asList(otherFiles));
            }
        }

        @Override
        public boolean hasNext() {
            // The limit is checked only here, between calls, so the last chunk can push
            // curUploadCount past limitUploadCount.
            if (curUploadCount > mLogMachine.limitUploadCount()) {
                return false;
            }
            return logFiles.size() > 0 && curFileIndex < logFiles.size();
        }

        private void moveFileToCache(File dir, String logType) {
            File[] logFiles = dir.listFiles((dir1, name) -> {
                return name.startsWith(logType)
                        && !name.endsWith(SUFFIX);
            });
            if (logFiles == null) {
                return;
            }
            for (File unCacheFile : logFiles) {
                String cacheName = cacheFileName(unCacheFile.getName());
                if (unCacheFile.length() > 0) {
                    File cacheFile = new File(unCacheFile.getParent(), cacheName);
                    boolean renamed = unCacheFile.renameTo(cacheFile);
                    if (!renamed) {
                        Agl.d("log file rename failed: " + unCacheFile.getName());
                    }
                }
            }
        }

        @Override
        public Tuple3<File, List<String>, Boolean> next() {
            if (!hasNext()) {
                // Returns null instead of throwing once the files are used up.
                return null;
            }
            File file = logFiles.get(curFileIndex);
            List<String> contents = new ArrayList<>();
            boolean isEnd = false;
            // Files that isXCrashFile accepts are returned whole as one record and finished in a
            // single call.
            if (mLogMachine.isXCrashFile(file)) {
                String fileString = FileIOUtils.readFile2String(file);
                contents.add(fileString);
                curUploadCount ++;
                isEnd = true;
            } else {
                RandomAccessFile randomFile = null;
                try {
                    randomFile = new RandomAccessFile(file, "r");
                    if (lastAccessIndex > 0) {
                        randomFile.seek(lastAccessIndex);
                    }
                    while (true) {
                        String line = randomFile.readLine();
                        if (line != null) {
                            // readLine gives one char per byte, so the bytes are decoded again in
                            // the default charset the writer used.
                            contents.add(new String(line.getBytes(StandardCharsets.ISO_8859_1)));
                            curUploadCount++;
                        } else {
                            isEnd = true;
                            break;
                        }
                        // Stops once 2 MiB have been read since the resume offset, leaving isEnd
                        // false so the next call continues from the saved pointer.
                        if (randomFile.getFilePointer() - (lastAccessIndex > 0 ? lastAccessIndex : 0) >= MAX_READ_LENGTH) {
                            break;
                        }
                    }
                    lastAccessIndex = randomFile.getFilePointer();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // A read failure marks the file finished, so the iterator moves on instead of
                    // retrying it.
                    isEnd = true;
                } finally {
                    FileIOUtils.close(randomFile);
                }
            }
            // The index advances only at the end of a file, so a large file can span several
            // calls; resetting the offset makes the next file start at byte 0.
            if (isEnd) {
                ++curFileIndex;
                lastAccessIndex = -1;
            }
            return new Tuple3<>(file, contents, isEnd);
        }
    }
}
