package cc.sylerel.openapi.framework.proxy.plugin;

/**
 * IPluginProxy 的抽象基类
 */
public abstract class PluginProxy implements IPluginProxy {

}
