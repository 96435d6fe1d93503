/*
 * Reads a whitespace-separated text table. The constructor scans the file once: it finds the "@T"
 * line for the name, stores key/value lines up to the "@H" line as table info, and takes the
 * column names from the "@H" line. It then reads column-info lines until one has fewer tokens than
 * there are columns, recording in firstLine where the data begins. Each iterator from rows()
 * reopens the file and skips to firstLine plus the requested start row. Each returned row carries
 * its file line number in slot 0 and its tokens in the later slots.
 */
package nrmv.datastore.datafile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import ngmf.io.CSTable;
import ngmf.io.TableIterator;

public class TXTTable implements CSTable
{
	private static final String TABLE_HEADER = "@T";
	private static final String COLUMN_HEADER = "@H";

	private String name;
	private File file;
	private HashMap<String, String> info;
	private ArrayList<HashMap<String, String>> columnInfo;
	private ArrayList<String> columnNames;

	public TXTTable(File file) throws FileNotFoundException, IOException
	{
		this.file = file;
		FileInputStream in = new FileInputStream(file);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));

		try
		{
			String current;

			info = new HashMap<String, String>();

			columnInfo = new ArrayList<HashMap<String, String>>();
			columnNames = new ArrayList<String>();

			int line = 0;
			// loads table
			current = reader.readLine();
			while (!current.startsWith(TABLE_HEADER))
			{
				current = reader.readLine();
				line++;
			}
			// For example, @T "flow" gives the name flow.
			name = current.replaceAll(TABLE_HEADER, "").replaceAll("\"", "").trim();

			// loads table info
			current = reader.readLine();
			line++;
			while (!current.startsWith(COLUMN_HEADER))
			{
				// Only the first two tokens of a line are kept; a line with one token is ignored
				// and a repeated key overwrites the earlier value.
				StringTokenizer token = new StringTokenizer(current);
				if (token.hasMoreTokens())
				{
					String property = token.nextToken().trim();
					if (token.hasMoreTokens())
					{
						String argument = token.nextToken().trim();
						info.put(property, argument);
					}
				}
				current = reader.readLine();
				line++;
			}

			// loads columns
			StringTokenizer token = new StringTokenizer(current);
			while (token.hasMoreTokens())
			{
				// The "@H" token itself becomes column 0, so data columns start at index 1.
				columnNames.add(token.nextToken().trim());
				columnInfo.add(new HashMap<String, String>());
			}

			// loads column info
			current = reader.readLine();
			line++;
			while (true)
			{
				// A file that ends after its column info has no data rows.
				token = new StringTokenizer(current == null ? "" : current);
				ArrayList<String> buffer = new ArrayList<String>();
				while (token.hasMoreTokens())
					buffer.add(token.nextToken().trim());

				// An info line holds a key plus one value per data column, which equals the column
				// count. A data row has no "@H" slot, so it has one token fewer and ends the loop;
				// firstLine is the zero-based index of the line before it.
				if (buffer.size() < columnNames.size())
				{
					this.firstLine = line - 1;
					break;
				}

				// Values are filed by column, keyed by the line's first token; for example, "unit
				// mm" puts unit=mm into column 1.
				for (int i = 1; i < buffer.size(); i++)
					columnInfo.get(i).put(buffer.get(0), buffer.get(i));

				current = reader.readLine();
				line++;
			}
		} finally
		{
			in.close();
			reader.close();
		}
	}
	private int firstLine;

	public String getName()
	{
		return name;
	}

	public Map<String, String> getInfo()
	{
		return info;
	}

	public Map<String, String> getColumnInfo(int index)
	{
		if (index >= 0 && index < columnInfo.size())
			return columnInfo.get(index);
		return null;
	}

	public String getColumnName(int index)
	{
		// Checks against columnInfo, which always grows with columnNames, so both have the same
		// size.
		if (index >= 0 && index < columnInfo.size())
			return columnNames.get(index);
		return null;
	}

	public int getColumnCount()
	{
		return columnNames.size();
	}

	public Iterable<String[]> rows()
	{
		return rows(0);
	}

	public Iterable<String[]> rows(final int startRow)
	{
		if (startRow < 0)
			throw new IllegalArgumentException("startRow<0");
		return new Iterable<String[]>()
		{
			public Iterator<String[]> iterator()
			{
				return new TableIterator<String[]>()
				{
					FileInputStream in;
					BufferedReader reader;

					int row = initialSkip(startRow + firstLine + 1);

					StringTokenizer token;

					String[] line = readLine();

					private String[] readLine()
					{
						String[] result = new String[TXTTable.this.getColumnCount()];
						try
						{
							String current = reader.readLine();
							if (current == null)
							{
								// The file is closed at its end, and later reads stay at its end.
								reader.close();
								reader = new BufferedReader(new StringReader(""));
								return null;
							}
							token = new StringTokenizer(current);

							result[0] = "";
							for (int j = 1; j < result.length
									&& token.hasMoreTokens(); j++)
								result[j] = token.nextToken();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						return result;
					}

					public boolean hasNext()
					{
						return line != null && line.length > 1
								&& line[0].isEmpty();
					}

					public String[] next()
					{
						String[] current = line;
						current[0] = Integer.toString(++row);

						line = readLine();
						return current;
					}

					public void remove()
					{
						throw new UnsupportedOperationException();
					}

					private int initialSkip(int n)
					{
						try
						{
							in = new FileInputStream(TXTTable.this.file);
							reader = new BufferedReader(new InputStreamReader(
									in));
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						skip(n);
						return n;
					}

					public void skip(int n)
					{
						if (n < 1)
							throw new IllegalArgumentException("n<1");

						// skip(k) drops the pending row and k-1 more, so next() returns the row k
						// past it; row grows by k, which keeps numbers equal to file line numbers.
						row += n;
						while (n-- > 1)
							try
							{
								reader.readLine();
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						line = readLine();
					}
				};
			}

		};
	}

}
