/*
 * Static helpers that turn an exception's stack trace into text, print to standard output, and
 * read the company ID from lib/config/empresa.txt relative to the working directory. getEmpId
 * returns 0 for a missing file or for any read or parse failure.
 */
package com.privedor.pdv.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class Utils {
    
    public static String getStackTrace(Exception ex){
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        return sw.toString();
    }
    
    public static void print(String text){
        System.out.println(text);
    }
	
    //ID empresa
    public static int getEmpId() {
    	System.out.println("getEmpId");
        try {
            String caminho   = "lib" + File.separator + "config" + File.separator + "empresa.txt";
            File config   = new File(caminho);
            if(!config.exists()) {
                return 0;
            }
            BufferedReader br = null;
        	try {
                String sCurrentLine;
                br = new BufferedReader(new FileReader(caminho));
                StringBuilder sb = new StringBuilder();
                sCurrentLine = br.readLine();
                while(sCurrentLine != null ) {
                    // Lines are joined with no separator, so a file holding 1 and 2 on separate
                    // lines parses as 12; surrounding spaces make parseInt fail, which gives 0.
                    sb.append(sCurrentLine);
                    sCurrentLine = br.readLine();
                }
                return Integer.parseInt(sb.toString());
            }
            catch (Exception ex) {
            	return 0;
            }
        	finally {
                try {
                    // A failure while closing is ignored, since the return value is already
                    // decided.
                    if (br != null)br.close();
                }
                catch (IOException e) {}
            }
        }
        catch (Exception ex){
            print(ex.toString());
            return 0;
        }        
    }
    
	
}
