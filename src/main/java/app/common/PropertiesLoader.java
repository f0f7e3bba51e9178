/*
 * Loads a Properties file, as a classpath resource for paths starting with "/assets/" and from the
 * file system otherwise, and looks up keys, returning "" for a missing key. Load failures are
 * logged and leave the properties empty.
 */
package app.common;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 配置属性加载器类，用于加载和管理配置文件中的属性
 */
public class PropertiesLoader {
    /**
     * Stays empty when loading fails or when the no-argument constructor is used.
     */
    private Properties properties = new Properties();
    private InputStream inputStream;
    private String TAG = "Configuration";
    public PropertiesLoader()
    {

    }

    /**
     * 获取指定键对应的属性值
     * @param key 属性键
     * 
     * @return 属性值，如果不存在则返回空字符串
     */
    public String getProperty(String key)
    {
        // Checking containsKey first makes a missing key give "" rather than null.
        if(properties.containsKey(key))
        {
            return properties.getProperty(key);
        }
        return "";
    }
    /**
     * 构造函数，从指定文件路径加载属性
     * @param filePath 配置文件路径
     */
    public PropertiesLoader(String filePath) {
        try {
            // For example, "/assets/app.properties" is read through getResourceAsStream, while
            // "/data/x.properties" is opened as a file.
            if (filePath.startsWith("/assets/"))
            {
                inputStream = PropertiesLoader.class.getResourceAsStream(filePath);
            }
            else
            {
                inputStream = new FileInputStream(filePath);
            }
            properties.load(inputStream);
            inputStream.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG,"load properties fail:"+e.getLocalizedMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG,"load properties fail:"+e.getLocalizedMessage());
            e.printStackTrace();
            // After a failure other than a missing file, the stream is closed if possible, and
            // errors from closing are ignored.
            try {
                inputStream.close();
            } catch (Exception ignored) {
            }
        }
    }
}
