package com.dorvovan.common;

/**
 * Stand-in for the XGD SDK's file description (com.dorvovan.common, not in the tree): a file to
 * send to the reader.
 */
public class FileBean {
    private String filePath;
    private String fileName;
    private int fileLength;

    public String getFilePath() { return filePath; }

    public void setFilePath(String filePath) { this.filePath = filePath; }

    public String getFileName() { return fileName; }

    public void setFileName(String fileName) { this.fileName = fileName; }

    public int getFileLength() { return fileLength; }

    public void setFileLength(int fileLength) { this.fileLength = fileLength; }
}
