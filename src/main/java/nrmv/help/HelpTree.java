/*
 * Holds a Help page and trims bracket characters from pieces of comma-separated commands;
 * showHelpMessage splits a command on commas and prints the tokens.
 */
package nrmv.help;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class HelpTree {

	private Help help;
	
	public HelpTree(Help helpPage){
		help=helpPage;
	}
	
	public String formatLast(String last){
		int indexof=last.indexOf("]");
		return last.substring(1,indexof);
	}
	
	/**
	 * Takes the text after the first '[' and drops the final character, so "a[b]" gives "b".
	 */
	public String formatFirst(String first){
		int indexof=first.indexOf("[");
		return first.substring(indexof+1,first.length()-1);
	}
	
	public String formatMiddle(String middle){
		return middle.substring(1,middle.length());
	}
	
	public void showHelpMessage(String command){
		StringTokenizer token= new StringTokenizer(command,",");
		ArrayList<String> list=new ArrayList<String>();
		while (token.hasMoreTokens()){
			list.add(token.nextToken());
		}
		try{
		System.out.println(list.toString());
		}
		catch(Exception e){}
		
	}
	
}
