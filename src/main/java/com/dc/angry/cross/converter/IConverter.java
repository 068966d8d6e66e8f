/*
 * Declares the two-way conversion between local objects and the strings exchanged with the remote
 * platform, with ToEngineData pairing an outgoing value with its declared type.
 */
package com.dc.angry.cross.converter;

/**
 * 本地对象与远程平台字符串之间的转换
 */
public interface IConverter {

    String toString(ToEngineData toEngineData);

    Object toValue(IType iType, String data);

    /**
     * 传递方式，见 {@link DefaultConverter}
     */
    enum PassType {
        BEAN, REFERENCE, AUTO
    }

    /**
     * 发往远程平台的值及其声明类型
     */
    class ToEngineData {
        public IType type;
        public Object obj;
        /**
         * Starts as AUTO and can be changed before the data is handed to toString.
         */
        public PassType passType = PassType.AUTO;

        public ToEngineData(IType type, Object obj) {
            this.type = type;
            this.obj = obj;
        }
    }
}
