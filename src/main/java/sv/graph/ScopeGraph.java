/*
 * Package-private holder of mutable fields; strings start null, height zero.
 */
package sv.graph;

class ScopeGraph {
  
  int height;
  String experiment;
  String y;
  String event;
  String title;

  boolean titleShot = false;

  public ScopeGraph(){}
}
