package com.miratia.szcp.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Housekeeping of the local log folder (ClearLogFile runs it every three days).
 */
public class AliyunOssUtil {

    private static final Logger logger = LoggerFactory.getLogger(AliyunOssUtil.class);

    /** Files last written longer ago than this are removed; the logs being written stay. */
    private static final int KEEP_DAYS = 3;

    /**
     * Walks dir and its sub-folders and deletes the files not modified for KEEP_DAYS days.
     * Returns how many were deleted; a missing folder deletes nothing.
     */
    public static int readFileByLeve(String dir) throws IOException {
        Path root = Paths.get(dir);
        if (!Files.isDirectory(root)) {
            logger.warn("日志目录不存在：{}", dir);
            return 0;
        }
        FileTime limit = FileTime.from(Instant.now().minus(KEEP_DAYS, ChronoUnit.DAYS));
        List<Path> old;
        try (Stream<Path> files = Files.walk(root)) {
            old = files.filter(Files::isRegularFile).filter(p -> {
                try {
                    return Files.getLastModifiedTime(p).compareTo(limit) < 0;
                } catch (IOException e) {
                    return false;
                }
            }).collect(Collectors.toList());
        }
        int deleted = 0;
        for (Path p : old) {
            try {
                Files.delete(p);
                deleted++;
            } catch (IOException e) {
                logger.warn("删除日志文件失败：{}：{}", p, e.getMessage());
            }
        }
        logger.info("清理日志目录{}，删除{}个文件", dir, deleted);
        return deleted;
    }
}
