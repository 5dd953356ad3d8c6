/*
 * Downloads a file on a SwingWorker background thread, copying it in 4096-byte chunks into
 * saveDirectory and reporting percent progress when a length is known. An IOException resets
 * progress and cancels the worker, so done() calls the AutoUpdater frame's updateCanceled;
 * otherwise it calls updateComplete.
 */
package com.privedor.pdv.download;

import com.privedor.pdv.main.AutoUpdater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.SwingWorker;

public class DownloadTask extends SwingWorker<Void, Void>  {
	
	private final AutoUpdater frame;
	private final String downloadURL;
    private final String saveDirectory;
    /**
     * Not final: when null it is replaced by the base name of the name reported by the download,
     * before the output file is opened.
     */
    private String saveFilename;
    
    private static final int BUFFER_SIZE = 4096;

    public DownloadTask(AutoUpdater frame, String downloadURL, String saveDirectory, String saveFilename) {
    	this.frame = frame;
        this.downloadURL = downloadURL;
        this.saveDirectory = saveDirectory;
        this.saveFilename = saveFilename;
    }
    
    @Override
    protected Void doInBackground() throws Exception {
    	
        try {
        	
            HttpDownload download = new HttpDownload();
            download.downloadFile(downloadURL);
            
            if(saveFilename == null) {
            	saveFilename = baseName(download.getFileName());
            }
            
            String saveFilePath = saveDirectory + File.separator + saveFilename;
            
            InputStream inputStream = download.getInputStream();
            // O arquivo e a conexao sao fechados tambem quando a leitura ou a escrita falha.
            try (FileOutputStream outputStream = new FileOutputStream(saveFilePath)) {
 
                int bytesRead = -1;
                long totalBytesRead = 0;
                int percentCompleted = 0;
                long fileSize = download.getContentLength();
            
                byte[] buffer = new byte[BUFFER_SIZE];
                while ((bytesRead = inputStream.read(buffer)) != -1) {
            	
                	if (!isCancelled()) {
                		outputStream.write(buffer, 0, bytesRead);
                		totalBytesRead += bytesRead;
                        // Percent is bytes so far over the reported length, e.g. 2048 of 8192 bytes
                        // gives 25.
                        // Sem tamanho informado (-1 ou 0) nao ha percentual a mostrar.
                        if (fileSize > 0) {
                        	// Uses long arithmetic, so totalBytesRead * 100 cannot overflow on
                        	// large files before the division.
                        	percentCompleted = (int) (totalBytesRead * 100 / fileSize);
                        	setProgress(percentCompleted);
                        }
                	}
                }
 
            }
            finally {
            	download.disconnect();
            }
            
    	} catch (IOException ex) {
    		// Cancelling makes done() report updateCanceled; this path also covers an output file
    		// that cannot be created and a name rejected by baseName.
    		setProgress(0);
    		cancel(true);
    	}
        
        return null;
    }
    
    /**
     * Backslashes become slashes so File.getName keeps only the last segment, e.g. dir\sub\app.jar
     * gives app.jar; null passes through, and . or .. raises IOException.
     */
    private static String baseName(String name) throws IOException {
        if (name == null) {
            return null;
        }
        String base = new File(name.replace('\\', '/')).getName();
        if (base.equals(".") || base.equals("..")) {
            throw new IOException("Invalid file name: " + name);
        }
        return base;
    }
    
    @Override
    protected void done() {
    	
    	if (isCancelled()) {
    		frame.updateCanceled();
    	}
    	else {
    		frame.updateComplete();
    	}
    }
}
