import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * لایه  کاشیکاری
 */
public class TiledLayer extends  Layer {

    protected int cellWidth, cellHeight;
    private byte[][] grid;
    private Image image;
    private int[] tileXPositions,tileYPositions;
  private byte[] animatedTiles;
  private int animatedTilesLength;
  private int numberOfTiles,numberOfColumns,gridColumns,gridRows;

  public TiledLayer(int columns, int rows, Image image, int tileWidth, int tileHeight)
  {
    // The grid is indexed [column][row]; cell value 0 is empty, positive n is tile n-1, negative
    // -k is animated tile k, or tile 255-k while there are no animated tiles.
    grid=new byte[columns][rows];
    gridColumns=columns;
    gridRows=rows;
    width=columns*tileWidth;
    height=rows*tileHeight;
    setStaticTileSet(image,tileWidth,tileHeight);
  }



  public void setStaticTileSet(Image image, int tileWidth, int tileHeight)
  {
    cellWidth=tileWidth;
    cellHeight=tileHeight;
    int cols=image.getWidth()/tileWidth;
    int rows=image.getHeight()/tileHeight;
    this.image=image;
    tileXPositions=new int[cols];
    int sx=0;
    for(int i=0;i<cols;i++)
    {
      tileXPositions[i]=sx;
      sx+=tileWidth;
    }
    tileYPositions=new int[rows];
    int sy=0;
    for(int i=0;i<rows;i++)
    {
      tileYPositions[i]=sy;
      sy+=tileHeight;
    }
    // Cells are cleared only when the new tile set has fewer tiles than the old one, so no cell
    // points past the image.
    if(cols*rows<numberOfTiles)
    {
      for(int i=0;i<grid.length;i++)
      {
        for(int ii=0;ii<grid[i].length;ii++)
        {
          grid[i][ii]=0;
        }
      }
    }
    numberOfTiles=cols*rows;
    numberOfColumns=cols;
  }



  public void setCell(int x, int y, int value)
  {
    // Only the upper bound is checked; values above 127, which the map's signed bytes pass in as
    // negative, are stored as negative bytes, and paint reads them back unsigned.
    if(value>numberOfTiles)throw new  IllegalArgumentException();
    grid[x][y]=(byte) value;
  }



  public final void paint(Graphics g) {
      if(!isVisible)return;
  int clipX=g.getClipX();
  int clipY=g.getClipY();
  int clipW=g.getClipWidth();
  int clipH=g.getClipHeight();
  int startCol=0,endCol;
  if(xPosition<clipX)
  {
    startCol=(clipX-xPosition)/cellWidth;
    // Example: xPosition 0, clipX 40, clipW 100, cellWidth 16 gives columns 2 to 9 (exclusive);
    // the +1 covers a partial cell at the edge.
    endCol=((clipX-xPosition)+clipW)/cellWidth+1;
  }else{ 
       endCol=clipW/cellWidth+1;
  }
  if(endCol>gridColumns)endCol=gridColumns;


  int startRow=0,endRow;
  if(yPosition<clipY)
  {
    startRow=(clipY-yPosition)/cellHeight;
    endRow=((clipY-yPosition)+clipH)/cellHeight+1;
  }else{ 
        endRow=clipH/cellHeight+1;
    }
    if(endRow > gridRows)endRow=gridRows;


  int startX=xPosition+startCol*cellWidth;
  int startY=yPosition+startRow*cellHeight;
 
  int y=startY;
  int x=startX;
  final byte[][] grid=this.grid;
  byte[] dd;
  byte t;
  for(int i=startCol;i<endCol;i++)
  {
    dd=grid[i];
    for (int ii=startRow;ii<endRow;ii++)
    {
      t=dd[ii];
      if(t!=0) {
        int tileIndex;
        // negative cells refer to animated tiles, where there are any
        if(t<0 && animatedTiles!=null) {
          tileIndex=animatedTiles[-1*t-1]-1;
        }else {
          tileIndex=(t&0xff)-1;
        }
        int dx=Math.max(x,clipX);
        int dy=Math.max(y,clipY);
        // Clipping to the cell keeps drawImage of the whole tile sheet from drawing neighbouring
        // tiles.
        g.setClip(dx,dy,Math.min(x+cellWidth,clipX+clipW)-dx,Math.min(y+cellHeight,clipY+clipH)-dy);
        int sxt=tileIndex%numberOfColumns;
        int syt=tileIndex/numberOfColumns;
        // The sheet is offset so the chosen tile lands at (x, y); anchor 20 is TOP|LEFT.
        int sx=x-tileXPositions[sxt];
        int sy=y-tileYPositions[syt];
        g.drawImage(image, sx, sy,Graphics.TOP | Graphics.LEFT);
      }
      y+=cellHeight;
    }
    dd=null;
    y=startY;
    x+=cellWidth;
  }
  // Restores the caller's clip changed per tile above.
  g.setClip(clipX,clipY,clipW,clipH);
}


protected int getTileAt(int px,int py)
{
  // Integer division rounds toward zero, so a point left of or above the layer is told by its
  // position, not by the cell index.
  int x=(px-xPosition)/cellWidth;
  int y=(py-yPosition)/cellHeight;
  if(px<xPosition||x>=gridColumns)return 0;
  if(py<yPosition||y>=gridRows)return 0;
  return grid[x][y];
}

}
