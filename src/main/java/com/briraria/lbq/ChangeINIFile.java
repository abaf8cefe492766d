/*
 * Rewrites an INI file in place, replacing each placeholder [--i--] with the i-th argument after
 * the path and writing the whole text back over the same file. Lines starting with # are blanked
 * only when at least one replacement argument is given.
 */
package com.briraria.lbq;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * 第一个参数作为INI文件名称，从第二个参数开始依次替换INI文件中的[--1--]、[--2--]等内容
 * 注意：有替换参数时，以#开头的行视为注释语句，其内容会被清空
 */
public class ChangeINIFile {

	public ChangeINIFile(String inifilepath) {
		this.iniFilepath = inifilepath;
	}

	private String iniFilepath = "";

	public String getIniFilepath() {
		return iniFilepath;
	}

	public void setIniFilepath(String iniFilepath) {
		this.iniFilepath = iniFilepath;
	}

	public static void main(String[] args) {
		try {
			if (args == null || args.length == 0) {
				return;
			}
			
			ChangeINIFile cif = new ChangeINIFile(args[0]);
			File in = new File(cif.getIniFilepath());
			FileReader fr = new FileReader(in);
			BufferedReader br = new BufferedReader(fr);
			String txtinifile = "";
			String s = "";
			while ((s = br.readLine()) != null) {
				// Index 0 holds the path, so replacements start at 1: with args {"a.ini","x"},
				// "k=[--1--]" becomes "k=x".
				for (int i = 1; i < args.length; i++) {
					//注释语句清空，不做替换
					if (s.startsWith("#"))
					{
						// The blanked line still gets its newline below, so the line count is
						// kept.
						s = "";
						break;
					}
					
					String r = "[--" + i + "--]";
					s = s.replace(r, args[i]);
				}
				txtinifile = txtinifile + s + "\n";
			}
			br.close();
			
			// Opening the writer truncates the file, so all content is buffered and the reader
			// closed first.
			FileWriter fw = new FileWriter(in);
			fw.write(txtinifile);
			fw.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
