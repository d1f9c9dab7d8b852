package ElnoBex;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

//This class is used to support loops in url 
//If the file to be reader is a sequence of files, use stream in this class to read it
class NumberedFileInputStream extends InputStream {
    /**
     * path keeps its '?' run. Each openFile call substitutes the current sequence into a local
     * copy.
     */
    private String path = "";
    private boolean numbered = false;
    private int sequence = 0;
    private InputStream current;
    
    public NumberedFileInputStream(String path) throws ArchiveException {
        this.path = path;
        openFile(path);
    }
    
    /**
     * Closes the open file first. A path counts as numbered only if '?' appears after the first
     * character. The first run of '?' becomes the zero-padded sequence, e.g. "log???.txt" with
     * sequence 7 opens "log007.txt". Longer numbers are not cut, so 1000 gives "log1000.txt".
     */
    private void openFile(String path) throws ArchiveException
    {
        try {
            if (current != null)
                current.close();
        } catch (IOException e) {
            throw new ArchiveException(304, "Error closing file \"" + path + "\".");
        }
         
        // If there are no question marks then its not a numbered url, just read the file  
        if (path.indexOf("?") > 0)
        {  
            numbered = true;

            // Okay, it's a numbered url
            //  - first need to make sure that the next file in sequence exists 
            //  - then move on to open the file   
            int start = path.indexOf("?");  
            int number = 0;
            for ( int i = start ; i < path.length() ; i++ )  
                if ( path.charAt(i) == '?' )
                    number++;
                else  
                    break;
            
            // Make a string representation of the current sequence number, prepending with zeros as needed  
            String tmp = "" + sequence;  
            while ( number > tmp.length() )  
                tmp = "0" + tmp;
            
            path = path.substring(0, start) + tmp + path.substring(start + number);
            sequence++;  
        }

        // Now try and open the file  
        boolean exists = ( new File(path) ).exists();

        // A numbered path has already incremented sequence, so this error applies only to plain
        // paths. For numbered paths a missing file ends in the catch below.
        if ((sequence == 0) && !exists)
            throw new ArchiveException(4, "File \"" + path + "\" does not exist.");

        try
        {
            current = new BufferedInputStream(new FileInputStream (path));
        }
        catch (IOException e)
        {
            // A failed numbered open ends the series: reads then return -1, and sequence drops
            // back to the count of files opened. If the very first numbered file is missing, the
            // result is an empty stream, not an error.
            if ( sequence > 0 ) {
                current = null;
                numbered = false; // no more numbered files
                sequence--;
                return;
            }
            
            throw new ArchiveException(4, "Cannot open file \"" + path + "\" for reading.");
        }
    }

    @Override
    public int read () throws IOException {
        // Moving to the next file goes through available(), which also opens the next file when
        // the current one reports zero bytes.
        if ( numbered && available()==0 )
        {
            openFile(path);
        }    
       return ( current == null ) ? -1 : current.read();
    }
    
    @Override
    public int read (byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    /**
     * Reads byte by byte, so one call can span two numbered files. An IOException after the first
     * byte ends the call early and returns the bytes gathered.
     */
    @Override
    public int read (byte[] b, int off, int len) throws IOException {
        if (b == null) {
            throw new NullPointerException();
       } else if (off < 0 || off > b.length || len < 0 ||
                      (off + len) > b.length || (off + len) < 0) {
            throw new IndexOutOfBoundsException();
       }
       
       if (len == 0) {
           return 0;
       }
 
       int c = read();
       if (c == -1) {
           return -1;
       }
       b[off] = (byte)c;
        
       int i = 1;
       try {
           for ( ; i < len ; i++) {
               c = read();
               if (c == -1) {
                   break;
               }
               if (b != null) {
                   b[off + i] = (byte)c;
               }
           }
       } catch (IOException ee) {
       }
       return i;
    }
    
    @Override
    public long skip(long n) throws IOException {
        // skip, mark, reset and markSupported act on the current file only and need one to be
        // open.
        return current.skip(n);
    }
 
    @Override
    public int available() throws IOException {
        if ( numbered && current.available() == 0 )
        {
            openFile(path);
        }    
        return ( current == null ) ? 0 : current.available();
    }
 
    @Override
    public void close() throws IOException {
        if ( current != null )
        {
            current.close();
        }
    }

    @Override
    public void mark(int readlimit) {
        current.mark(readlimit);
    }

    @Override
    public void reset() throws IOException {
        current.reset();
    }

    @Override
    public boolean markSupported() {
        return current.markSupported();
    }

    /**
     * Number of numbered files opened so far, which is also the next index to try.
     */
    public int getSequence(){
        return sequence;
    }
}
