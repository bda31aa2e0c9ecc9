/*
 * Maps string keys to localized text through a ResourceBundle whose base name and locale are held
 * here, and lets UI parts register to be told when the language changes. The locale is picked once
 * from the JVM default country and can be replaced by changeLang, which then calls each registered
 * listener so it can re-read its text through getString. Each getString reloads the bundle for the
 * current base name and locale.
 */
package com.garbebex.java.swing.i18n.tool;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.ResourceBundle;

public class ResourceManager  
{
    // 链表
    private LinkedList<LanguageChangeListener> listeners = new LinkedList<LanguageChangeListener>(); 
    
    ResourceBundle bundle = null; // 读取配置文件
    Locale locale = null; // 当前环境
    
    // 资源文件路径
    private static String RESOURCE_NAME = "MenuResources";
    
    // 类自身
    private static ResourceManager _instance = new ResourceManager();
    
    public static ResourceManager getInstance()
    {
        return _instance;
    }

    /**
     * 功能: 初始化
     * 
     * 参数: 无
     * 
     * 返回值: ResourceManager 类对象
     */
    public ResourceManager()
    {
        // BR and PT keep Portuguese with their own region, while CN, US and every other country
        // give en_US; for example, a default of zh_CN yields en_US.
        if (locale == null)
        {
            // 读取当前的语言环境作为默认值。
            String strCN = Locale.getDefault().getCountry();
           

            if (strCN.compareTo("CN") == 0) {
            	locale = new Locale("en","US");
            } else if (strCN.compareTo("BR") == 0) {
            	 locale = new Locale("pt","BR");
            } else if (strCN.compareTo("US") == 0) {
            	locale = new Locale("en","US");
            } else if (strCN.compareTo("PT") == 0) {
            	locale = new Locale("pt","PT");
			} else {
				 locale = new Locale("en","US");
            } 
            
        }
    }
    
    /**
     * 修改配置文件路径。
     * 
     * @param propertyFile xxx.properties
     */
    public void setPropertiesFile(String propertyFile) {
    	if(propertyFile != null) {
    		RESOURCE_NAME = propertyFile;
    	}
    }
    
   
    
    /**
     * 功能: 当语言改变时，各监听者执行update操作
     * 
     * 参数: locale: 表示当前语言环境
     * 
     */
    public void changeLang(Locale locale)
    {
    	if (locale == null)
    	{
    		this.locale = new Locale("en","US");
    	}
    	else
    	{    
    	  this.locale = locale;    	  
    	}
    	
        // Listeners run in the order they were registered and only after the new locale is stored,
        // so their getString calls already see it; a listener added twice is called twice.
        Iterator<LanguageChangeListener> ite = listeners.iterator();
        
        while(ite.hasNext())
        {
            ite.next().updateResource();
        }
    }

    /**
     * 功能: 获得对应key在配置文件里的值
     * 
     * 参数: key：表示的是名称对应在配置文件里的索引值
     * 
     * 返回值: 对应于key的不同语言环境下菜单、按钮文本。
     */
    public String getString(String key) 
    {

        String rs = getBundle().getString(key);
        try {
			 // Encodes the value with the platform default charset and decodes it under the
			 // default charset's display name; if that name is not accepted, the exception is
			 // printed and the value is returned as read.
			 return new String(rs.getBytes(), Charset.defaultCharset().displayName());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return rs;

           
    }
    
    /**
     * 功能：读取配置文件
     *   
     * 返回值: 读取到的配置文件
     */
    private ResourceBundle getBundle()
    {
        if(locale == null)
        {
        	String strCN = Locale.getDefault().getCountry();
    			
      	         
            if (strCN.compareTo("CN") == 0) {
            	locale = new Locale("en","US");
            } else if (strCN.compareTo("BR") == 0) {
            	 locale = new Locale("pt","BR");
            } else if (strCN.compareTo("US") == 0) {
            	locale = new Locale("en","US");
            } else if (strCN.compareTo("PT") == 0) {
            	locale = new Locale("pt","PT");
			} else {
				 // Unlike the constructor, this branch keeps the JVM default locale for an
				 // unmapped country instead of using en_US.
				 locale = Locale.getDefault();
            } 
        }
        
        // 每次按当前语言环境重新读取
        return ResourceBundle.getBundle(RESOURCE_NAME, locale);
        
    }
   
    /**
     * 功能：注册监听者。
     * 
     * 参数：lsn: 语言改变时被通知的监听者。
     *   
     */
    public void addListener(LanguageChangeListener lsn)
    {
        listeners.add(lsn);
    }
}
