package com.evritec.mallorder.base;
// SKELETON: compiles only; to be written for real
import java.io.File;
public class FileImageUpload {
	public static String uploadFile(File file, String requestURL, String fileName) { return ""; }
}
