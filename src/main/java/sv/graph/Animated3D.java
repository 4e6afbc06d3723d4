package sv.graph;

public interface Animated3D {
  /**
   *  Provide 3-D data as a State.
   */
  public State get3DState();
  /**
   *  Create a graph object from another graph object using a
   *  common State.
   */
  public Animated3D newGraphFrom(Animated3D state3d);
  /**
   *  An integer flag for graph type.
   */
    
  public int getGraphType();
  /**
   *  A class for passing 3-D state between graphs.
   */
  class State  {
    final protected String name;
    final protected float data[][][];
    final protected float x[], y[], index[];
    public String xLabel = "", yLabel = "", zLabel = "";

    public State(String name, float data[][][], float x[], float y[], float
		 index[]) {
      this.name  = name;
      this.data  = data;
      this.x     = x;
      this.y     = y;
      this.index = index;
    }

    public State(String name, float data[][][], float x[], float y[], float
		 index[], String xLabel, String yLabel, String zLabel) {
      this(name, data, x, y, index);
      this.xLabel = xLabel;
      this.yLabel = yLabel;
      this.zLabel = zLabel;
    }

    public String name()    {return name;}
    public float  data()[][][] {return data;}
    public float  x() []    {return x;}
    public float  y() []    {return y;}
    public float  index()[] {return index;}
  }
}
