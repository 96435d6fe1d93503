/*
 * Returns the last non-blank line of a text file by reading it backward one byte at a time with
 * RandomAccessFile; getLastLine opens, reads once, closes, and turns any exception into null.
 */
package nrmv.datastore.retrieval;

import java.io.File;
import java.io.RandomAccessFile;

public class ReverseFileReader
{
    private String filename;
    private RandomAccessFile randomfile;
    private long position;
    
    public static String getLastLine(File file)
    {
        try
        {
        ReverseFileReader reader = new ReverseFileReader(file.getAbsolutePath());
        try
        {
        return reader.readLine();
        }
        finally
        {
        reader.randomfile.close();
        }
        }
        catch(Exception ex)
        {
        ex.printStackTrace();
        return null;
        }
    }
 
    /**
     * Leaves position on the last byte of the file. For an empty file position reaches -1 and seek
     * throws, the file is closed, and getLastLine returns null.
     */
    public ReverseFileReader(String filename) throws Exception
    {
    randomfile = new RandomAccessFile(filename,"r");
    try
    {
    position = randomfile.length();
    randomfile.seek(position);

    String thisLine = randomfile.readLine();
    while( thisLine == null)
    {
    --position;
    randomfile.seek(position);
    thisLine = randomfile.readLine();
    randomfile.seek(position);    
    }
    }
    catch(Exception ex)
    {
    randomfile.close();
    throw ex;
    }
    }
    
    public String readLine() throws Exception
    {
    String finalLine = "";
    
    if(position < 0)
    return null;

    while( position >= 0)
    {

    randomfile.seek(position);

    int thisCode = randomfile.readByte();        
    char thisChar = (char)thisCode;

    // A CR LF or LF CR pair counts as one break, and blank or whitespace-only lines are skipped,
    // so "a\nb\r\n\r\n" gives "b".
    if(thisCode == 13 || thisCode == 10)
    {
        int nextCode = -1;
        if(position > 0)
        {
            randomfile.seek(position-1);
            nextCode = randomfile.readByte();
        }
        if( (thisCode == 10 && nextCode == 13) || (thisCode == 13 && nextCode == 10) ) 
            --position;
        if(!finalLine.trim().isEmpty())
        {
            --position;
            return finalLine;
        }
    }
    else
    {
        // Each byte becomes one char, so multi-byte encodings are not decoded.
        finalLine = thisChar + finalLine;
    } 

    --position;

    }

    // Reaching the start of the file returns whatever was gathered, which may be blank.
    return finalLine;
    
    }
}
