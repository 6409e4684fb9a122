/*
 * Upload part with one of two sources. The byte-array constructors leave file null, while the File
 * constructor leaves fileData null and takes the name from the file. A reader should check getFile
 * first and use getFileData when it is null.
 */
package cn.ixvaren.android.utils.http.model;

import java.io.File;

/**
 * 上传表单中的一个文件：内容来自磁盘文件或内存中的字节数组。
 */
public class FormFile {
	/** 默认内容类型 */
	public static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";

	/** 内存中的文件内容（file 为 null 时使用） */
	private byte[] fileData;
	/** 磁盘上的文件 */
	private File file;
	/** 文件名 */
	private String fileName;
	/** 表单字段名 */
	private String formnames;
	/** 内容类型 */
	private String contentType = DEFAULT_CONTENT_TYPE;

	/**
	 * @param fileData  文件内容
	 * @param fileName  文件名
	 * @param formnames 表单字段名
	 */
	public FormFile(byte[] fileData, String fileName, String formnames) {
		this.fileData = fileData;
		this.fileName = fileName;
		this.formnames = formnames;
	}

	public FormFile(byte[] fileData, String fileName, String formnames, String contentType) {
		this(fileData, fileName, formnames);
		// A null contentType keeps the octet-stream default instead of clearing it.
		if (contentType != null) {
			this.contentType = contentType;
		}
	}

	/**
	 * 从磁盘文件上传，文件名取该文件的名字
	 *
	 * @param file      文件
	 * @param formnames 表单字段名
	 */
	public FormFile(File file, String formnames) {
		this.file = file;
		// file must be non-null, since its name is read here; a later rename of the file does not
		// change fileName.
		this.fileName = file.getName();
		this.formnames = formnames;
	}

	public byte[] getFileData() {
		return fileData;
	}

	public File getFile() {
		return file;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFormnames() {
		return formnames;
	}

	public String getContentType() {
		return contentType;
	}
}
