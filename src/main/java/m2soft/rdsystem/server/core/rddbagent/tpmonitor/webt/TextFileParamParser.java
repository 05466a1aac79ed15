/*
 * Parses webt.properties once, in the constructor, into one WebTMetaInfo per listed service, kept
 * by name in infos and in listing order in metaInfos, along with the ProFrame transaction names. A
 * unit's design comes from "<service>.<unit>.params/columns" and the service's own from
 * "<service>.params/columns"; WebTMetaInfo falls back to the latter. A missing file leaves
 * everything empty.
 */
package m2soft.rdsystem.server.core.rddbagent.tpmonitor.webt;

import java.io.File;
import java.util.Hashtable;
import java.util.StringTokenizer;

import m2soft.rdsystem.server.core.plugin.ColumnInfo;
import m2soft.rdsystem.server.core.plugin.DesignMetaInfo;
import m2soft.rdsystem.server.core.plugin.DesignParamInfo;
import m2soft.rdsystem.server.core.plugin.ParamInfo;
import m2soft.rdsystem.server.core.rddbagent.tpmonitor.meta.DesignInfo;
import m2soft.rdsystem.server.core.rddbagent.tpmonitor.webt.meta.WebTMetaInfo;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdProperties;

/**
 * Reads the WebT service definitions of webt.properties (conf directory):
 * <pre>
 * webt.services=EMP                      WebT services (Tmax connection pools)
 * EMP.ip=127.0.0.1 / EMP.port=8888       Tmax address
 * EMP.fdl=                               field definition list (optional)
 * EMP.units=SELEMP                       the service units (Tmax services)
 * EMP.SELEMP.params=NAME|12|20           parameters  name|java.sql.Types|length, comma separated
 * EMP.SELEMP.columns=NAME|12|20,AGE|4|3  result columns, the same form
 * EMP.params / EMP.columns               the service's own, for units without theirs
 * proframe.services=                     ProFrame transactions: WebT services whose units are function codes
 * </pre>
 * */
public class TextFileParamParser
{
	/**
	 * A name listed twice in webt.services keeps only its last entry here, while metaInfos holds
	 * both.
	 */
	private Hashtable infos = new Hashtable();
	private WebTMetaInfo[] metaInfos = new WebTMetaInfo[0];
	private String[] proframeServices = new String[0];

	public TextFileParamParser() throws Exception
	{
		String path = RDUtil.getPropDir() + "/webt.properties";
		if(!new File(path).exists())
			return;

		RdProperties p = new RdProperties();
		p.loadFromFile(path);

		String[] names = split(p.getProperty("webt.services", ""), ",");
		metaInfos = new WebTMetaInfo[names.length];
		for(int i=0; i<names.length; i++)
		{
			String name = names[i];
			String[] units = split(p.getProperty(name + ".units", ""), ",");
			Hashtable designs = new Hashtable();
			for(int j=0; j<units.length; j++)
			{
				// A unit with neither params nor columns gets no entry, so WebTMetaInfo uses the
				// service's design for it.
				DesignInfo d = design(p, name + "." + units[j]);
				if(d != null)
					designs.put(units[j], d);
			}
			metaInfos[i] = new WebTMetaInfo(name, p.getProperty(name + ".ip", "127.0.0.1"), p.getProperty(name + ".port", "0"),
				p.getProperty(name + ".fdl", ""), units, designs, design(p, name));
			infos.put(name, metaInfos[i]);
		}
		proframeServices = split(p.getProperty("proframe.services", ""), ",");
	}

	private DesignInfo design(RdProperties p, String prefix)
	{
		String params = p.getProperty(prefix + ".params");
		String columns = p.getProperty(prefix + ".columns");
		// null means no design at all, which differs from a design with zero params and zero
		// columns.
		if(params == null && columns == null)
			return null;

		String[] ps = split(params == null ? "" : params, ",");
		ParamInfo[] pinfos = new ParamInfo[ps.length];
		for(int i=0; i<ps.length; i++)
		{
			// Each entry needs three fields, so "NAME|12|20" gives name NAME, type 12 and length
			// 20. Fewer fields or non-numbers throw out of the constructor.
			String[] t = split(ps[i], "|");
			// The type is narrowed to byte, so a value outside -128..127 wraps.
			pinfos[i] = new ParamInfo(t[0], (byte)Integer.parseInt(t[1]), Integer.parseInt(t[2]));
		}

		String[] cs = split(columns == null ? "" : columns, ",");
		ColumnInfo[] cinfos = new ColumnInfo[cs.length];
		for(int i=0; i<cs.length; i++)
		{
			String[] t = split(cs[i], "|");
			cinfos[i] = new ColumnInfo(t[0], Integer.parseInt(t[1]), Integer.parseInt(t[2]));
		}
		return new DesignInfo(new DesignParamInfo(pinfos), new DesignMetaInfo(cinfos));
	}

	private static String[] split(String s, String delim)
	{
		// StringTokenizer skips empty tokens, so "a,,b" gives two entries and "" gives none; each
		// token is trimmed.
		StringTokenizer st = new StringTokenizer(s, delim);
		String[] ret = new String[st.countTokens()];
		for(int i=0; i<ret.length; i++)
			ret[i] = st.nextToken().trim();
		return ret;
	}

	/** service name -> WebTMetaInfo */
	public Hashtable getWebTMetaInfo()
	{
		return infos;
	}

	public WebTMetaInfo[] getMetaInfos()
	{
		return metaInfos;
	}

	public String[] getProFrameServices()
	{
		return proframeServices;
	}
}
