/*
 * Extracts every entry of a zip file into a target directory, creating folders and overwriting
 * existing files, and skips any entry whose canonical path falls outside that directory.
 */
package tech.talbenor.farmework.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

  /**
   * 
   * @param zipFileString
   *          ZIP包名
   * @param outPathString
   *          要解到的目录
   * @throws Exception
   */
  public static void unZipFolder(String zipFileString, String outPathString)
      throws Exception {
    ZipInputStream inZip = new ZipInputStream(
        new FileInputStream(zipFileString));
    try {
      ZipEntry zipEntry;
      String szName = "";
      // 解压目标目录的规范路径，用于拦截越出该目录的条目
      String outCanonical = new File(outPathString).getCanonicalPath() + File.separator;

      while ((zipEntry = inZip.getNextEntry()) != null) {
        szName = zipEntry.getName();
        if (zipEntry.isDirectory()) {

          // 去掉末尾的路径分隔符
          szName = szName.substring(0, szName.length() - 1);
          File folder = new File(outPathString + File.separator + szName);
          // The trailing separator on both sides stops a sibling such as out2 from passing as out
          // and lets the target directory itself through; an entry such as ../x/ resolves outside
          // and is skipped.
          if (!(folder.getCanonicalPath() + File.separator).startsWith(outCanonical)) {
            continue;
          }
          folder.mkdirs();
        } else {
          MyUtils.print(outPathString + File.separator + szName);
          File file = new File(outPathString + File.separator + szName);
          if (!file.getCanonicalPath().startsWith(outCanonical)) {
            continue;
          }
		// Parent folders are created here because a file entry may come before its directory
		// entry, or without one.
		if (!file.exists()) {
			MyUtils.print(outPathString + File.separator + szName);
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
          // 获取文件的输出流
          FileOutputStream out = new FileOutputStream(file);
          // FileOutputStream truncates any existing file, so a repeated entry name keeps only the
          // last content; inZip.read returns only the bytes of the current entry.
          try {
            int len;
            byte[] buffer = new byte[1024];
            // 读取（字节）字节到缓冲区
            while ((len = inZip.read(buffer)) != -1) {
              // 从缓冲区（0）位置写入（字节）字节
              out.write(buffer, 0, len);
              out.flush();
            }
          } finally {
            out.close();
          }
        }
      }
    } finally {
      // If an error occurs partway, the files already written stay in place.
      inZip.close();
    }
  }

}
