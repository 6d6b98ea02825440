// Stand-in for the maker's navigation engine (TBT): an engine data class, empty here because nothing reads it.
package com.autonavi.tbt;

public class DGNaviInfo {
}
