/*
 * Reads an Apache access log line by line and splits each line into fields by scanning for spaces,
 * brackets and quotes. It resolves the client address to a host name and URL-decodes the referer.
 * parse drives the loop and calls parseLine for each line; a line that fails anywhere in parseLine
 * is reported to standard error and skipped. Only lines whose referer is neither "-" nor contains
 * the filtered site string are printed, as host, time, request and referer joined by colons.
 */
package jp.co.telranex.tool.apache;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.URLDecoder;

/**
 * Apacheのログを解析するためのクラスです。
 */
public class LogAnalyzer {

	String file;
	String enc;

	/**
	 * コンストラクタです。
	 * @param file	入力ログファイル
	 */
	public LogAnalyzer( String file ) {
		this.file = file;
		// The LogAnalyzer.Encode property is used only by URLDecoder.decode for the referer; the
		// log file itself is read by FileReader in the platform default charset.
		enc = System.getProperty( "LogAnalyzer.Encode" );
		if ( enc == null ) enc = "JISAutoDetect";
	}

	/**
	 * 解析情報
	 */
	private class LineInfo {
		String ip;
		String log;
		String user;
		String time;
		String request;
		String response;
		String size;
		String referer;
		String agent;

		String host;
	}

	/**
	 * Apacheのログの1行を解析して解析情報を返します。
	 * @param line		解析対象行
	 * @return		解析情報
	 * @throws Exception	解析エラーの場合
	 */
	protected LineInfo parseLine( String line ) throws Exception {
		LineInfo ret = new LineInfo();

		int nPre = 0;
		int nPos = line.indexOf(" ", nPre);
		ret.ip = line.substring( nPre, nPos );
		// A name lookup runs for every line, so parsing can block on DNS; getHostName returns the
		// address text when the reverse lookup fails.
		InetAddress ad = InetAddress.getByName( ret.ip );
		ret.host = ad.getHostName();
		nPre = nPos + 1;
		nPos = line.indexOf(" ", nPre );
		ret.log = line.substring( nPre, nPos );
		nPre = nPos + 1;
		nPos = line.indexOf(" ", nPre );
		ret.user = line.substring( nPre, nPos );
		nPre = nPos + 1;
		// nPre sits on the opening '[', so the substring starts one past it and stops before ']'.
		nPos = line.indexOf("]", nPre );
		ret.time = line.substring( nPre+1, nPos );
		// nPre + 2 skips ']' and the following space to land on the request's opening quote; the
		// search starts one past it so that quote is not matched again.
		nPre = nPos + 2;
		nPos = line.indexOf("\"", nPre+1 );
		ret.request = line.substring( nPre+1, nPos );
		nPre = nPos + 2;
		nPos = line.indexOf(" ", nPre );
		ret.response = line.substring( nPre, nPos );
		nPre = nPos + 1;
		nPos = line.indexOf(" ", nPre );
		ret.size = line.substring( nPre, nPos );
		nPre = nPos + 1;
		// The referer is quoted like the request, so the same +1 offset applies; a missing
		// separator makes indexOf return -1, substring throws, and parse counts the line as a
		// parse error.
		nPos = line.indexOf("\"", nPre+1 );
		ret.referer = URLDecoder.decode( line.substring( nPre+1, nPos ), enc );
		nPre = nPos + 2;
		nPos = line.indexOf("\"", nPre+1 );
		ret.agent = line.substring( nPre+1, nPos );
		nPre = nPos + 2;
return ret;
	}

	/**
	 * 未実装です。
	 * @param buf
	 */
	protected void encode( String buf ) {
	}

	/**
	 * 解析結果を出力します。
	 * @param out
	 * @throws Exception
	 */
	public void parse( PrintStream out ) throws Exception {
		BufferedReader rd = new BufferedReader( new FileReader( file ) );
		String line;
		while ( (line = rd.readLine()) != null ) {
			LineInfo inf = null;
			try {
				inf = parseLine( line );
			} catch (Exception e) {
				System.err.println( "parse error [" + line + "]" );
				continue;
			}
			// 参照元なし、または自サイトからの参照は除外
			if ( inf.referer.equals("-") || inf.referer.indexOf("company.example") >= 0 ) continue;
			out.println( inf.host + ":" + inf.time + ":" + inf.request + ":"  + inf.referer );
		}
		rd.close();
	}

	/**
	 * エントリーポイントです。
	 */
	public static void main( String[] args ) {
		try {
			for ( int i = 0; i < args.length; i++ ) {
				LogAnalyzer obj = new LogAnalyzer( args[i] );
				obj.parse( System.out );
			}

		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

}
