package com.torbedor.monitor;

/**
 * The rules of a monitor scan: which directory to list, and how.
 */
public class MonitorRuleSet {

    public enum RuleType {
        /** all files of the directory */
        FileList(1),
        /** files larger than limitSize (KB) */
        FileListLimitSize(2),
        /** files with one of the extensions of limitExt */
        FileListLimitExt(3),
        /** files larger than limitSize with one of the extensions */
        FileListLimitSizeExt(4),
        /** only the number of files */
        FileListCount(5);

        private final int value;

        RuleType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * @return the type of the value, or null for an unknown one
         */
        public static RuleType valueOf(int value) {
            for (RuleType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public static class MonitorRule {
        /**
         * Directory, absolute or under the scan root.
         */
        public String path;
        public RuleType type;
        /**
         * Size limit in KB.
         */
        public int limitSize;
        /**
         * Extensions, separated by commas ("log,txt").
         */
        public String limitExt;
    }
}
