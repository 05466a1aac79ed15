package m2soft.rdsystem.server.core.cache;

import java.io.IOException;
import java.io.Writer;

/**
 * 캐쉬 헤더(컬럼 정보)를 모아 close() 때 <cache_dir>/<serial>.rch 에 기록한다 (CacheSink.setHeaderFile).
 * cout 이 있으면 같은 내용을 그쪽에도 보낸다.
 */
public class HeaderWriter extends Writer {
	private Writer cout = null;
	private CacheSink sink = null;
	private StringBuffer header = new StringBuffer();

	HeaderWriter(Writer _cout, CacheSink _sink) {
		cout = _cout;
		sink = _sink;
	}

	public void write(char[] buf, int off, int len) throws IOException {
		header.append(buf, off, len);
		if (cout != null) cout.write(buf, off, len);
	}

	public void flush() throws IOException {
		if (cout != null) cout.flush();
	}

	public void close() throws IOException {
		sink.setHeaderFile(header.toString());
		flush();
	}
}
