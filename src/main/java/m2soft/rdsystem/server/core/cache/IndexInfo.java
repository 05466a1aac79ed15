/*
 * Holds the values read from a cache index (.rci) header. Only the version and the start and stop
 * counts are kept from the constructor, and a content type can be set afterwards.
 */
package m2soft.rdsystem.server.core.cache;

/** .rci 파일 헤더를 읽은 값 (CacheAgent.init) */
public class IndexInfo {
	private int version;
	private long startCount;
	private long stopCount;
	private String contentType = null;

	/**
	 * Of the header values passed in, only version, startCount and stopCount are stored; the
	 * timeout, date and count arguments are not kept.
	 */
	public IndexInfo(int version, long timeout, String timeoutString, long date, String dateString,
			long startCount, long stopCount, long count) {
		this.version = version;
		this.startCount = startCount;
		this.stopCount = stopCount;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public int getVersion() {
		return version;
	}

	public long getStartCount() {
		return startCount;
	}

	public long getStopCount() {
		return stopCount;
	}
}
