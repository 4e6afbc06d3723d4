/*
 * NetcdfFileWriteable subtype that adds no members of its own.
 */
package sv.graph;

import ucar.nc2.NetcdfFileWriteable;

public class ElVisNetCDFFile extends NetcdfFileWriteable {

}
