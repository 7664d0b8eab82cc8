package cn.uc.bridge;

import java.io.File;

/**
 * sdk 桥业务配置参数
 */
public class BridgeConfig {

    /**
     * 业务配置文件存放的路径，相对于assets
     */
    public final static String ASSET_PATH_SERVICE_XML = "ucgamesdk" + File.separator
            + "config" + File.separator + "services.xml";
    
    /**
     * 桥配置文件存放的路径，相对于assets
     */
    public final static String ASSET_PATH_BRIDGE_XML = "ucgamesdk" + File.separator
            + "config" + File.separator + "bridge.xml";

}
