package com.evritec.mallorder;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Generated constant prefixed with the application package name; not edited by hand.
         */
        public static final String JPUSH_MESSAGE="com.evritec.mallorder.permission.JPUSH_MESSAGE";
    }
}
