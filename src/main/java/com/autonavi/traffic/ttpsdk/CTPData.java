/*
 * Renders a vector traffic picture held in m_VectorInfo through an IRender onto a fixed 960 by 600
 * panel and returns the renderer's bitmap. Callers fill the VectorInfo palette and lists, then
 * call Show, which paints background, lines, area outlines, area fills and text in that order, so
 * later layers cover earlier ones. Line, area and frame colors are indices into m_vRGBData. Clear
 * empties the lists so the same object can be refilled.
 */
package com.autonavi.traffic.ttpsdk;

import android.graphics.Bitmap;

public class CTPData {
	/**
	 * Panel size in the renderer's units; Show's background rectangle spans 0..PANEL_WIDTH by
	 * 0..PANEL_HEIGTH.
	 */
	public static final int PANEL_WIDTH = 960;
	public static final int PANEL_HEIGTH = 600;
	
	/**
	 * Extra spacing per character in the horizontal width estimate, e.g. size 20 and 4 characters
	 * gives (20+3)*4 = 92.
	 */
	private final int HORIZONTAL_WORD_SPACING = 3;
	
	public byte m_Version;//版本号范围1~16
	public byte m_IsTrafficInfo;//是否包含图元信息，0：不含有；1：含有
	public byte m_IsTrafficEvent;//是否包含事件信息，0：不含有；1：含有	
	public byte m_IsLineWidth;//线宽标志，含义如下：0标准线宽；1偏细；2偏粗,线及文字通用此字段
	public byte m_IsVectorInfo;//是否包含矢量图元，0：否；1：是	
	public IRender m_pstRender;
	
	public VectorInfo m_VectorInfo;//矢量图元
	
	public static String m_strFontPath = "";//字体库路径
	
	/**
	 * Static, so one SetBgColor call changes the background of every instance's later Show;
	 * SetBgColor always returns true.
	 */
	private static int m_bgcolor = 0xff041831;
	
	public static Boolean SetBgColor(int color) {
		m_bgcolor = color;
		return true;
	}
	
	public CTPData(IRender pstRender)
	{
		m_pstRender = pstRender;
		m_VectorInfo = new VectorInfo();
	}
	
	public static void SetFontPath(String strFontPath){
		m_strFontPath = strFontPath;
	}
	
	public Bitmap Show()
	{		
		if( m_pstRender == null )
			return null;
		
		PNT[] astPNT = {new PNT(   0,   0), new PNT( PANEL_WIDTH,   0),
				        new PNT( PANEL_WIDTH,PANEL_HEIGTH), new PNT(   0,PANEL_HEIGTH),
				        new PNT(   0,   0)};
		
		int dwColor = m_bgcolor;	      	    	        
        
		m_pstRender.DrawPolyon(astPNT,5,1,dwColor, dwColor);
		
        //画线
		for( int iLine = 0; iLine < m_VectorInfo.m_vLineList.size(); iLine++ )
		{
			drawLine(m_VectorInfo.m_vLineList.get(iLine));			
		}     		
        //画面
		for( int iArea = 0; iArea < m_VectorInfo.m_vAreaList.size(); iArea++)
		{			
		  drawArea(m_VectorInfo.m_vAreaList.get(iArea), true );
		}
		for( int iArea = 0; iArea < m_VectorInfo.m_vAreaList.size(); iArea++ )
		{
		  drawArea(m_VectorInfo.m_vAreaList.get(iArea), false );
		}
        //画文字
		for( int iText = 0; iText < m_VectorInfo.m_vTextList.size(); iText++ )
		{
			drawText(m_VectorInfo.m_vTextList.get(iText));
		}
				
		return m_pstRender.getBitmap();
	}
	
	public void Clear()
	{			 		
		 // Each text's string is blanked before the list is emptied; the VectorInfo instance
		 // itself is kept for reuse.
		 for( int iText = 0; iText < m_VectorInfo.m_vTextList.size(); iText++ )
		 {
			 m_VectorInfo.m_vTextList.get(iText).m_TextData = "";		 
		 }
		 m_VectorInfo.m_vTextList.clear();		
		 m_VectorInfo.m_vRGBData.clear();		
		 m_VectorInfo.m_vTextList.clear();		
		 m_VectorInfo.m_vLineList.clear();
		 m_VectorInfo.m_vAreaList.clear();		
		 m_VectorInfo.m_vIconList.clear();
	}
	
	/**
	 * Show calls this twice per area: with bDrawBk true only areas with nonzero m_IsBackground get
	 * a 4-wide outline in their background color; with false every area is filled with its area
	 * color.
	 */
	private void drawArea(VectorArea stVectorArea, boolean bDrawBk)
	{			
		if( m_pstRender == null )
		  return;
				
		if( bDrawBk && ( stVectorArea.m_IsBackground == 0 ) ) 
		  return;
		  
		int iPointNum = stVectorArea.m_vPoints.size();
		boolean isClosed = true;
		// 首尾点不重合时补上起点以闭合多边形
		if( stVectorArea.m_vPoints.get(0).m_X != stVectorArea.m_vPoints.get(iPointNum - 1).m_X ||
			stVectorArea.m_vPoints.get(0).m_Y != stVectorArea.m_vPoints.get(iPointNum - 1).m_Y )
		{
			// E.g. points A,B,C with C different from A become A,B,C,A, four points.
			iPointNum += 1;
			isClosed = false;
		}		
		
		PNT[] point = new PNT[iPointNum];
		if( point == null )
		 return;		
		
		for( int i = 0; i < iPointNum; i++ )
		{	
			if( !isClosed && i == iPointNum - 1 )
			   point[i] = new PNT(stVectorArea.m_vPoints.get(0).m_X,stVectorArea.m_vPoints.get(0).m_Y);
			else
			   point[i] = new PNT(stVectorArea.m_vPoints.get(i).m_X,stVectorArea.m_vPoints.get(i).m_Y);
		}
		
		if( bDrawBk && ( stVectorArea.m_IsBackground != 0 ))
		{
			// OR with 0xFF000000 forces full alpha whatever the stored top byte, e.g. 0x00FF0000
			// becomes 0xFFFF0000.
			int dwColor = m_VectorInfo.m_vRGBData.get(stVectorArea.m_AreaBkColorIndex) | 0xFF000000;			
			int width = 4;
			m_pstRender.DrawPolyLine(point, iPointNum, width, dwColor);					
		}
		else
		{		
			int dwColor = m_VectorInfo.m_vRGBData.get(stVectorArea.m_AreaColorIndex) | 0xFF000000;			
			m_pstRender.DrawPolyon(point, iPointNum, 1, dwColor, dwColor);		
		}		
	}
	
	private void drawLine(VectorLine stVectorLine)
	{	
		if( m_pstRender == null )
		  return;
		
		int iPointNum = stVectorLine.m_vPoints.size();				
		PNT stStart = new PNT(0,0);
		PNT stEnd = new PNT(0,0);
			
		// One segment per consecutive pair, so n points give n-1 segments and fewer than two draw
		// nothing; the two PNT objects are reused via SetData. Zero m_IsDashLine draws solid, any
		// other value dashed.
		for( int i=0; i<iPointNum-1; i++ )
		{
           stStart.SetData(stVectorLine.m_vPoints.get(i).m_X, stVectorLine.m_vPoints.get(i).m_Y);
           stEnd.SetData(stVectorLine.m_vPoints.get(i+1).m_X, stVectorLine.m_vPoints.get(i+1).m_Y);
           
           int dwColor = m_VectorInfo.m_vRGBData.get(stVectorLine.m_LineColorIndex) |0xFF000000 ;
           int width = 3;
			
	       if(stVectorLine.m_IsDashLine == 0)
	          m_pstRender.DrawLine(stStart, stEnd, width, dwColor);
	       else
	          m_pstRender.DashLineEx(stStart, stEnd, width, dwColor);	
		}

	}
	
	private void drawText(VectorText stVectorText)
	{			
		int iBaseX = stVectorText.m_Point.m_X; 
		int iBaseY = stVectorText.m_Point.m_Y;		        
		
		int iBufWidth = 0;
        int iBufHeight= 0;
            
        int fontsize = stVectorText.m_TextSize;
        
        boolean isVertical = false;
        // Only m_Direction 1 counts as vertical here, with height size times character count, e.g.
        // size 20 and 5 characters give 100.
        if( stVectorText.m_Direction == 1 ) //垂直显示
        {
        	iBufWidth  = stVectorText.m_TextSize;
            iBufHeight = stVectorText.m_TextSize*stVectorText.m_TextData.length();            
        	isVertical = true;
        }
        else
        {
        	iBufWidth = (stVectorText.m_TextSize + HORIZONTAL_WORD_SPACING) * stVectorText.m_TextData.length();
            iBufHeight = stVectorText.m_TextSize;
        }
        
        // The frame width is the renderer's measured text width, while the height stays the
        // size-based estimate above.
        iBufWidth = m_pstRender.getTextWidth(stVectorText.m_TextData, fontsize, isVertical);        
        
        if(stVectorText.m_IsFrame != 0)//文字边框
        {
        	// The frame lies 4 units outside the text box on each side; it is outlined 4 wide in
        	// the frame color, then filled with the frame background color.
        	PNT[] stEdge = {new PNT(iBaseX-4,          iBaseY-4),
        		        new PNT(iBaseX + iBufWidth + 4,iBaseY-4), 
        		        new PNT(iBaseX + iBufWidth + 4,iBaseY + iBufHeight + 4),
        		        new PNT(iBaseX-4,       iBaseY + iBufHeight + 4),
        		        new PNT(iBaseX-4,       iBaseY - 5)};
        	int dwColor = m_VectorInfo.m_vRGBData.get(stVectorText.m_FrmColorIndex).intValue() | 0xFF000000;			              
        	int dwColorBack = m_VectorInfo.m_vRGBData.get(stVectorText.m_FrmBkColorIndex).intValue() | 0xFF000000;
        	m_pstRender.DrawPolyLine(stEdge, 5, 4, dwColor);	             
        	m_pstRender.DrawPolyon(stEdge, 5, 2, dwColorBack, dwColorBack);
        }
        
        // The text color comes directly from m_TextColorIndex, not from the palette, e.g. index 0
        // yields 0xFFFFFFFF.
        int fontColor = ( 0xFFFFFF - stVectorText.m_TextColorIndex ) | 0xFF000000;//前景色		
        
        PNT pnt = new PNT(stVectorText.m_Point.m_X, stVectorText.m_Point.m_Y);
        
        // Only m_Direction 0 draws horizontally; any other value uses the vertical call.
        if( stVectorText.m_Direction == 0 )
    		m_pstRender.drawText(stVectorText.m_TextData,fontsize,pnt,fontColor);            	
        else 
        	m_pstRender.drawVerticalText(stVectorText.m_TextData,fontsize,pnt,fontColor);
	}
	
}
