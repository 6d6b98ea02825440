/* Stand-in for the maker's navigation engine native library tbtv3312: empty; AutoNaviEngine only loads it, the engine is the Java stand-in com.autonavi.tbt.TBT. */
