/*
 * Turns one encoded panel buffer into a Bitmap. The bytes are wrapped little-endian, the stored
 * data and the renderer are reset, CTPDecoder fills CTPData, and CTPData.Show produces the result.
 * The renderer from CRenderFactory is handed to CTPData at construction.
 */
package com.autonavi.traffic.ttpsdk;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CTPPShowView
{
	protected String m_strPath;

	protected int    m_iCurIndex ;
	protected IRender   m_pstRender;


	protected CTPData  m_pstTPData = null;
	protected CTPDecoder  m_pstTPDecoder = null;

	protected boolean m_bIsShowTextLocation;
	protected int m_iNetX;
	protected int m_iNetY;
	protected int m_iNetZ;
	
	private static String tag = "TPPSDK";
	

	public CTPPShowView()
	{
		m_iCurIndex = -1;
		m_pstRender = CRenderFactory.GetInstance();
		if(m_pstRender != null)
		{
			m_pstRender.Initial(CTPData.PANEL_WIDTH,CTPData.PANEL_HEIGTH,0xff041831);
		}

		
		m_bIsShowTextLocation = false;
		
		m_iNetX = 53953;
		m_iNetY = 24813;
		m_iNetZ = 16;
		
		m_pstTPData = new CTPData(m_pstRender);
		m_pstTPDecoder = new CTPDecoder();
		
	}
	
	public Bitmap ShowPanle(byte[] pBuf){
		if(m_pstTPData == null || m_pstTPDecoder == null 
				|| pBuf == null ||pBuf.length <= 0)
		{
			return null;
		}
		
		// The parsers only append to lists, so this reset runs before every decode.
		m_pstTPData.Clear();
		m_pstRender.Clear();
		
		try {
			ByteBuffer pByteBuf = ByteBuffer.wrap(pBuf);
			// All multi-byte fields are little-endian, including the shorts read by getShort.
			pByteBuf.order(ByteOrder.LITTLE_ENDIAN);
			if(!m_pstTPDecoder.Decoder(pByteBuf, pBuf.length, m_pstTPData))
			{
				return null;
			}
			return m_pstTPData.Show();
		} catch (Exception e) {
			Log.d("tag", String.valueOf(e.getMessage()));
			e.printStackTrace();
			return null;
		}
	}
	
	public Boolean SetBgColor(int color)
	{
		if(m_pstTPData != null)
		{
			// This is a static call on CTPData, not on this view's instance; the return value only
			// reports whether that instance exists.
			CTPData.SetBgColor(color);
			return true;
		}
		return false;
	}
}
