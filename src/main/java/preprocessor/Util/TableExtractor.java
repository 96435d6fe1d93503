package preprocessor.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import ngmf.io.CSTable;
import ngmf.io.DataIO;

public class TableExtractor {

	/**
	 * Attempts to extract table information to create a cstable
	 * @param file should be the file containing the table
	 * @return a CSTable version of the file.
	 */
	public static CSTable extractTable(File file) throws FileNotFoundException, IOException, Exception
	{
		FileInputStream in = new FileInputStream(file);
		BufferedReader br = new BufferedReader(new InputStreamReader(in));

		String tablename ="";
		try
		{
			// Quotes are stripped before the check, so a quoted "@T" line is found too; running out of
			// lines throws.
			while(!tablename.replaceAll("\"", "").trim().startsWith("@T"))
			{
				tablename = br.readLine();
				if(tablename == null){
					throw new Exception("Table Name not found " + file.getName());
				}
			}

			//extract tablename
			StringTokenizer token = new StringTokenizer(tablename,",");
			token.nextToken();
			// The table name is the second comma-separated field of the @T line, unquoted and trimmed;
			// a @T line without a comma throws NoSuchElementException.
			tablename = token.nextToken().replaceAll("\"", "").trim();
		}
		finally
		{
			in.close();
			br.close();
		}

		return DataIO.table(file, tablename);
	}

	/**
	 * Lookups on the info map are case-sensitive, so each spelling is listed.
	 */
	private static String[] possibleLandUnitTypeTags = new String[]{
		"type", "Type", "TYPE", };

	public static String findType(CSTable table) {
		for (String tag : possibleLandUnitTypeTags) {
			if (table.getInfo().get(tag) != null)
				return table.getInfo().get(tag);
		}

		//If all else fails return the table's name
		return table.getName();
	}
}
