/*
 * Base for log strategies over one ILogMachine; subclasses supply only handle. write serializes an
 * entry to JSON and passes it to the machine, but first renames the live file to a uniquely named
 * ".cache" file if the entry would push it past 2 MiB, then prunes the oldest caches of that log
 * type beyond five. traverse returns an iterator that first renames every non-empty live log of
 * the type into a cache file. It then lists those caches plus any extra files the machine supplies
 * and hands them out in chunks of lines. A file may be returned over several next calls, with the
 * Boolean telling whether it is finished.
 */
package com.dc.angry.inner.log.strategy;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.arch.tuple.Tuple3;
import com.dc.angry.inner.log.type.ILogMachine;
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

abstract class AbsLogStrategy<T extends IBackendLogService.AbsLogInfo> implements ILogMachineStrategy<T> {

    private static final String SUFFIX = ".cache";
    /**
     * Number of cache files of one log type kept after pruning.
     */
    private static final int MAX_FILE_COUNT = 5;
    /**
     * 2 MiB, used both as the size at which the live file is rotated and as the most bytes one
     * next call reads from a file.
     */
    private static final long MAX_READ_LENGTH = 2097152L;

    ILogMachine<T> mLogMachine;

    AbsLogStrategy(ILogMachine<T> logMachine) {
        mLogMachine = logMachine;
    }

    @Override
    public Iterator<Tuple3<File, List<String>, Boolean>> traverse() {
        return new LogMachineIterator(mLogMachine.logType());
    }

    /**
     * Names already ending in ".cache" are returned unchanged; others get "-", a random UUID and
     * ".cache" appended, so repeated rotations of the same live name never collide.
     */
    private String cacheFileName(String fullName) {
        if (fullName.endsWith(SUFFIX)) {
            return fullName;
        }
        return String.format("%s-%s%s", fullName, UUID.randomUUID().toString(), SUFFIX);
    }

    void write(T info) {
        String content = JSON.toJSONString(info);
        // 实际日志文件大小（因为不是直接拿到String的长度，中文字符不止一个字节）
        long length = content.getBytes().length;
        // Only the file the machine names for the current time is checked for size.
        File file = new File(CachePathUtils.getLogDirPath(), mLogMachine.getFileName(System.currentTimeMillis()));
        File parentFile = file.getParentFile();
        // 文件超出大小时先转为缓存文件并清理旧缓存，再写入
        if (file.exists() && file.length() + length > MAX_READ_LENGTH) {
            // The full file becomes a cache file that traverse will later read; it is renamed
            // rather than copied.
            file.renameTo(new File(parentFile, cacheFileName(file.getName())));
            if (parentFile.exists()) {
                cleanCacheFiles(parentFile);
            }
        }
        mLogMachine.write(content);
    }

    /**
     * clean cache files which end with {@link #SUFFIX}.
     *
     * @param parentFile dir containing cache files.
     */
    private void cleanCacheFiles(File parentFile) {
        // Only caches whose names start with this machine's log type are counted, so other types'
        // files are never pruned here.
        File[] files = parentFile.listFiles((dir, name) -> {
            return name.startsWith(mLogMachine.logType()) && name.endsWith(SUFFIX);
        });
        if (files.length <= MAX_FILE_COUNT) {
            return;
        }
        // at least delete files count is (total count - 5).
        int minRemove = files.length - MAX_FILE_COUNT;
        List<File> removeFiles = new ArrayList<>();
        // removeFiles holds the oldest minRemove files seen so far, oldest first: position ends at
        // the smallest index of a newer saved file, the file is inserted there, and the list is
        // trimmed from its newest end. E.g. minRemove 2 and times 30, 10, 20 give [30], [10,30],
        // then [10,20,30] trimmed to [10,20].
        for (File file : files) {
            if (removeFiles.size() == 0) {
                removeFiles.add(file);
            } else {
                int position = -1;
                for (int i = removeFiles.size() - 1; i >= 0; i--) {
                    File savedFile = removeFiles.get(i);
                    if (file.lastModified() < savedFile.lastModified()) {
                        position = i;
                    }
                }
                if (position >= 0) {
                    removeFiles.add(position, file);
                    if (removeFiles.size() > minRemove) {
                        removeFiles.remove(removeFiles.size() - 1);
                    }
                } else if (removeFiles.size() < minRemove) {
                    removeFiles.add(file);
                }
            }
        }
        // The results of delete are ignored.
        for (File removeFile : removeFiles) {
            removeFile.delete();
        }
    }

    private class LogMachineIterator implements Iterator<Tuple3<File, List<String>, Boolean>> {

        /**
         * Cache files in listFiles order, followed by the machine's extra files.
         */
        private List<File> logFiles = new ArrayList<>();
        /**
         * Index of the file the next call reads; it advances only when a file is finished.
         */
        private int curFileIndex;
        /**
         * Byte offset where reading of the current file resumes; -1 means from the start.
         */
        private long lastAccessIndex = -1;
        /**
         * Counts lines, or whole crash files, returned across all files of this iterator.
         */
        private int curUploadCount = 0;

        LogMachineIterator(String logType) {
            File logDir = new File(CachePathUtils.getLogDirPath());
            // Renaming live logs first lets the cache listing below include them.
            moveFileToCache(logDir, logType);
            File[] files = logDir.listFiles((dir, name) -> {
                return name.startsWith(logType) && name.endsWith(SUFFIX);
            });
            if (files != null) {
                logFiles.addAll(Arrays.asList(files));
            }
            // Extra files are added without the name filter.
            File[] otherFiles = mLogMachine.logFilesFromOtherPlace();
            if (otherFiles != null) {
                logFiles.addAll(Arrays.asList(otherFiles));
            }
        }

        @Override
        public boolean hasNext() {
            // Checked only between calls, so one chunk can carry the count well past the limit;
            // iteration stops once it exceeds the limit, not when it reaches it.
            if (curUploadCount > mLogMachine.limitUploadCount()) {
                return false;
            }
            return logFiles.size() > 0 && curFileIndex < logFiles.size();
        }

        private void moveFileToCache(File logDir, String logType) {
            File[] allFiles = logDir.listFiles((dir, name) -> {
                return name.startsWith(logType) && !name.endsWith(SUFFIX);
            });
            if (allFiles == null) {
                return;
            }
            for (File needMoveFile : allFiles) {
                String targetFileName = cacheFileName(needMoveFile.getName());
                // Empty files are left under their live name; a failed rename is only logged and
                // the file is not listed.
                if (needMoveFile.length() > 0 && !needMoveFile.renameTo(new File(needMoveFile.getParent(), targetFileName))) {
                    Agl.d("log file rename failed: " + needMoveFile.getName());
                }
            }
        }


        @Override
        public Tuple3<File, List<String>, Boolean> next() {
            // When exhausted this returns null rather than throwing.
            if (!hasNext()) {
                return null;
            }
            File curFile = logFiles.get(curFileIndex);
            List<String> result = new ArrayList<>();
            boolean isComplete = true;
            // Files the machine marks as crash files are read whole as one string, counted once
            // and always finished in one call.
            if (mLogMachine.isXCrashFile(curFile)) {
                result.add(FileIOUtils.readFile2String(curFile));
                curUploadCount++;
            } else {
                RandomAccessFile raf = null;
                try {
                    raf = new RandomAccessFile(curFile, "r");
                    if (lastAccessIndex > 0) {
                        raf.seek(lastAccessIndex);
                    }
                    String line;
                    while ((line = raf.readLine()) != null) {
                        // readLine gives one char per byte, so the bytes are decoded again in
                        // the default charset the writer used.
                        result.add(new String(line.getBytes(StandardCharsets.ISO_8859_1)));
                        curUploadCount++;
                        // Bytes read in this call are measured from the resume offset; the line
                        // that crosses 2 MiB is still included. E.g. starting at 0, if the pointer
                        // reaches 2,097,200 the offset is stored there and the next call seeks to
                        // it.
                        if (raf.getFilePointer() - (lastAccessIndex > 0 ? lastAccessIndex : 0) >= MAX_READ_LENGTH) {
                            lastAccessIndex = raf.getFilePointer();
                            isComplete = false;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    FileIOUtils.close(raf);
                }
            }
            // An unfinished file keeps its index, so the next call resumes in the same file.
            if (isComplete) {
                curFileIndex++;
                lastAccessIndex = -1;
            }
            return new Tuple3<>(curFile, result, isComplete);
        }
    }
}
