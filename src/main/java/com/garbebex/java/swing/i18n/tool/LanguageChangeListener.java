package com.garbebex.java.swing.i18n.tool;

/**
 * 语言改变时的监听
 */
public interface LanguageChangeListener {
	/**
     * 更新资源文件。
     */
    public void updateResource();

}
