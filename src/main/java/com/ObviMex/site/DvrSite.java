/*
 * Holds one DVR site's name, address, port, credentials, MAC and push settings. Fields start
 * empty, zero or false unless the two-argument constructor sets the name and MAC.
 */
package com.ObviMex.site;

public class DvrSite {
	public String m_strName = "";
	public String m_strIP = "";
	public int    m_iPort = 0;
	public String m_strID = "";
	public String m_strPW = "";
	public String m_Mac = "";
    public int    m_pushSt = 0;
    public boolean m_pushEn = false;
    public boolean m_sha256pw = false; /* use sha256 pw */
    public String rinfra_policy = "";
    public boolean rinfra_is_guard = false;
	
	public DvrSite() {}
	
	public DvrSite(String name, String mac)
	{
		m_strName = name;
		m_Mac = mac;
	}
}
