/*
 * Lazily creates one shared IRender on the first GetInstance call; Release destroys it so the next
 * call builds a new one.
 */
package com.autonavi.traffic.ttpsdk;

class CRenderFactory
{      
	private static IRender m_pInstance = null;
	public static IRender GetInstance()
	{
		if(null == m_pInstance)
		{
			m_pInstance = new IRender();
		}
		return m_pInstance;
	}
	public void Release()
	{
		m_pInstance.destroy();
		m_pInstance = null;
	}		
}
