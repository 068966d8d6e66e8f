package com.dc.angry.api.service.helper;

import com.dc.angry.base.ex.IBusinessException;
import com.dc.angry.base.task.ITask;

/**
 * Moves the data of the older SDK into this one.
 */
public interface IMigrateDataHelper {

    /**
     * Starts only when the returned task is awaited. Its Integer result comes from the provider.
     */
    ITask<Integer> migrateCache(String folder);

    /**
     * A business failure of migration that carries a numeric code and info text. getInfo gives
     * that text to IBusinessException callers.
     */
    class MigrateDataException extends RuntimeException implements IBusinessException {
        private Integer code;
        private String info;

        public MigrateDataException(Integer code, String info) {
            this.code = code;
            this.info = info;
        }

        public Integer getCode() {
            return code;
        }

        public String getInfo() {
            return info;
        }
    }
}
