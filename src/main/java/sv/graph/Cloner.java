package sv.graph;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class that can be used to clone objects that do not implement the
 * java.lang.Cloneable interface.
 *
 */
public class Cloner {
  /**
   * Clones an array of GenericCloneable objects.
   *
   * @param genericCloneableArray the GenericCloneable array to clone
   * @return a clone of genericCloneableArray.
   */
  public static <T> T[] clone(
    GenericCloneable<T>[] genericCloneableArray) {

    if (genericCloneableArray == null) {
      return null;
    }
    
    // Copying the input array keeps its runtime component type, so every element is then
    // overwritten with its clone.
    T[] clonedArray = (T[])genericCloneableArray.clone();

    for (int i = 0; i < genericCloneableArray.length; i++) {
      clonedArray[i] = genericCloneableArray[i].clone();
    }

    return clonedArray;
  }

  /**
   * Clones an List of GenericCloneable objects.
   *
   * @param genericCloneableList the GenericCloneable list to clone
   * @return a clone of genericCloneableList.
   */
  public static <T> List<T> clone(
    List<GenericCloneable<T>> genericCloneableList) {

    if (genericCloneableList == null) {
      return null;
    }

    ArrayList<T> clonedList = new ArrayList<T>();

    clonedList.ensureCapacity(genericCloneableList.size());

    // Each element is cloned through GenericCloneable; a null element throws a
    // NullPointerException.
    for (Iterator it = genericCloneableList.iterator(); it.hasNext();) {
      clonedList.add(
        ((GenericCloneable<T>)it.next()).clone());
    }

    return clonedList;
  }

  /**
   * Clones a GenericCloneable object or returns null if it is null
   *
   * @param genericCloneable the GenericCloneabled object to clone
   * @return a clone of genericCloneable
   */
  public static <T> T cloneIfNotNull(GenericCloneable<T> genericCloneable) {
    return (genericCloneable == null) ? null : genericCloneable.clone();
  }

  /**
   * Clones an array of Object[], doing a shallow Java clone (not genericCloneable
   * clone) for the components
   *
   * @return a clone of array
   */
  public static Object[][] shallowClone(Object[][] array) {
    if (array == null) {
      return null;
    }

    // Only the outer two levels are new arrays; the objects inside are shared with the original.
    Object[][] clone = new Object[array.length][];

    for (int i = 0; i < array.length; i++) {
      // A null row throws a NullPointerException.
      clone[i] = array[i].clone();
    }

    return clone;
  }

  /**
   * Clones a List of Float objects, creating a new Float with the same value
   * for each element.
   *
   * @return a clone of list
   */
  public static List<Float> cloneFloatList(List<Float> list) {
    if (list == null) {
      return null;
    }

    ArrayList<Float> clonedList = new ArrayList<Float>();

    clonedList.ensureCapacity(list.size());

    for (Iterator<Float> it = list.iterator(); it.hasNext();) {
      Float element = it.next();

      // A null element throws a NullPointerException.
      clonedList.add(new Float(element.floatValue()));
    }

    return clonedList;
  }

  /**
   * Clones a List of Color objects, creating a new Color from the RGB value
   * of each element.
   *
   * @return a clone of list
   */
  public static List<Color> cloneColorList(List<Color> list) {
    if (list == null) {
      return null;
    }

    ArrayList<Color> clonedList = new ArrayList<Color>();

    clonedList.ensureCapacity(list.size());

    for (Iterator<Color> it = list.iterator(); it.hasNext();) {
      Color element = it.next();

      // The true flag keeps the alpha channel, which getRGB packs into the top byte.
      clonedList.add(new Color(element.getRGB(), true));
    }

    return clonedList;
  }

  /**
   * Clones the 3-dimensional array of float primitives.
   *
   * @return a clone of the array
   */
  public static float[][][] clone(float[][][] array) {
    if (array == null) {
      return null;
    }

    float clone[][][] = new float[array.length][][];

    // Each level is copied separately, because clone() on a multi-dimensional array copies only
    // its top level.
    for (int i = 0; i < array.length; i++) {
      clone[i] = new float[array[i].length][];

      for (int j = 0; j < clone[i].length; j++) {
        clone[i][j] = array[i][j].clone();
      }
    }

    return clone;
  }

  /**
   * Clones the 3-dimensional array of double primitives.
   *
   * @return a clone of the array
   */
  public static double[][][] clone(double[][][] array) {
    if (array == null) {
      return null;
    }

    double clone[][][] = new double[array.length][][];

    for (int i = 0; i < array.length; i++) {
      clone[i] = new double[array[i].length][];

      for (int j = 0; j < clone[i].length; j++) {
        clone[i][j] = array[i][j].clone();
      }
    }

    return clone;
  }

}
