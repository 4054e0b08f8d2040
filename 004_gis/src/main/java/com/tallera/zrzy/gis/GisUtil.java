/*
 * Converts vector data between GeoJSON and shapefiles with GeoTools. geojson2Shape streams GeoJSON
 * features, reprojects each geometry from EPSG:3857 to WGS84 through webMercator2Lonlat and writes
 * it with the feature id into a new shapefile. The shape2Geojson variants open each shapefile with
 * the charset from readCharSetFromCpg, serialize every feature with FeatureJSON and re-parse the
 * text through FastJsonImpl; one writes a FeatureCollection file via writeJson, one first unpacks
 * a zip through getFilePath (using getEncoding and isInsideDir), and one scans a directory and
 * adds the .prj name from readPrj. Errors are logged, and the two list-returning variants also
 * rethrow those raised while reading shapefiles.
 */
package com.tallera.zrzy.gis;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.URLUtil;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.geotools.data.FeatureWriter;
import org.geotools.data.Transaction;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.ShapefileDataStoreFactory;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.geojson.feature.FeatureJSON;
import org.geotools.geojson.geom.GeometryJSON;
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * .. GIS 工具类<br/>
 *
 */
public final class GisUtil extends GeoFileFormatTransforUtil{

	private static final Logger logger = LoggerFactory.getLogger(GisUtil.class);

	/**
	 * Private constructor: the class is used only through its static methods.
	 */
	private GisUtil() {
	}

	/**
	 * 该方法不会改变原对象
	 * 坐标系转换（EPSG:3857 转 WGS84）
	 * @param geom   原始图型
	 * @return      EPSG:4326 格式的 Geometry，失败返回 null
	 */
	static Geometry webMercator2Lonlat(Geometry geom) {
		try {
			// The target DefaultGeographicCRS.WGS84 is longitude-first, so the result's x is
			// longitude and y latitude.
			CoordinateReferenceSystem crsSource = CRS.decode("EPSG:3857");
			MathTransform transform = CRS.findMathTransform(crsSource, DefaultGeographicCRS.WGS84);
			return JTS.transform(geom, transform);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		// null on any decode or transform failure.
		return null;
	}

	/**
	 * geojson To 坐标系转换 To shape文件(output)
	 * 
	 * @param jsonInputStream  转换文件输入流，支持geojson
	 * @param shpPath  输出Shape文件路径
	 */
	public static void geojson2Shape(InputStream jsonInputStream,String shpPath) {
		Assert.notNull(jsonInputStream);
		Assert.notEmpty(shpPath);

		// Parent directories are created first so the shapefile store can create its files at
		// shpPath.
		FileUtil.mkParentDirs(shpPath);

		FeatureJSON fjson = new FeatureJSON();
		FeatureIterator<SimpleFeature> features = null ;
		ShapefileDataStore ds = null;
		try {
			//读取geojson要素
			features = fjson.streamFeatureCollection(jsonInputStream);

			// The geometry column is declared MultiPolygon whatever geometry type the GeoJSON
			// features carry.
			Class<?> geoType = MultiPolygon.class;

			File file1 = new File(shpPath);
			Map<String, Serializable> params = new HashMap<>();
			params.put(ShapefileDataStoreFactory.URLP.key, file1.toURI().toURL());
			ds = (ShapefileDataStore)new ShapefileDataStoreFactory().createNewDataStore(params);
			// 定义图形信息和属性信息
			SimpleFeatureTypeBuilder tb = new SimpleFeatureTypeBuilder();
			tb.setCRS(DefaultGeographicCRS.WGS84);
			tb.setName("shapefile");
			tb.add("the_geom", geoType);
			tb.add("id", String.class);

			ds.createSchema(tb.buildFeatureType());
			//设置编码
			ds.setCharset(CharsetUtil.CHARSET_UTF_8);
			//获取要素写入器
			FeatureWriter<SimpleFeatureType, SimpleFeature> writer = ds.getFeatureWriter(ds.getTypeNames()[0], Transaction.AUTO_COMMIT);
			while (features.hasNext()) {
				SimpleFeature feature = features.next();
				// On a new store the writer's next() yields an empty feature appended at the end;
				// write() stores it, and with AUTO_COMMIT each write is committed without an
				// explicit transaction.
				SimpleFeature fNew = writer.next();
				// GeoJSON features read by FeatureJSON carry their geometry under the attribute
				// name "geometry"; a failed reprojection gives null here, and the feature is
				// written with a null geometry.
				Geometry geom = webMercator2Lonlat((Geometry) feature.getAttribute("geometry"));
				// The feature ID is kept as text, so non-numeric ids are stored too.
				String id = feature.getID();
				fNew.setAttribute("the_geom", geom);
				fNew.setAttribute("id", id);
				//数据写入shp
				writer.write();
			}
			// Reached only without an exception; on error the writer is not closed, while the finally
			// still closes the GeoJSON features and disposes the store.
			writer.close();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			if(features != null)
				features.close();
			if(ds != null)
				ds.dispose();
		}
	}

	/**
	 * shape To geojson(output)
	 * @param shpPath
	 * @param jsonPath
	 */
	public static void shape2Geojson(String shpPath,String jsonPath) {
		FeatureJSON fjson = new FeatureJSON();
		try {
			// The whole FeatureCollection is built in memory as a map and list before anything is
			// written.
			Map<String, Object> root = MapUtil.newHashMap();
			root.put("type", "FeatureCollection");

			ShapefileDataStore shpDataStore = new ShapefileDataStore(URLUtil.getURL(new File(shpPath)));
			//根据cpg文件设置编码
			shpDataStore.setCharset(GeoFileFormatTransforUtil.readCharSetFromCpg(shpPath));

			// A shapefile store exposes one feature type, so index 0 selects it.
			String typeName = shpDataStore.getTypeNames()[0];
			SimpleFeatureSource featureSource = shpDataStore.getFeatureSource(typeName);
			

			SimpleFeatureCollection result = featureSource.getFeatures();
			 
			SimpleFeatureIterator iterator = result.features();
			
			List<Map<String, Object>> lst = CollectionUtil.newArrayList();
			while (iterator.hasNext()) {
				SimpleFeature feature = iterator.next();
				StringWriter writer = new StringWriter();
				fjson.writeFeature(feature, writer);
				// Each feature round-trips through text: FeatureJSON writes it, then fastjson
				// parses it back into a map so it can be nested under root.
				Map<String, Object> obj = FastJsonImpl.parseMap(writer.toString());
				lst.add(obj);
			}
			iterator.close();
			shpDataStore.dispose();
			root.put("features", lst);

			// stringifyKeepNull keeps null property values as null instead of letting fastjson
			// leave those keys out.
			writeJson(FastJsonImpl.stringifyKeepNull(root),jsonPath);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	@SuppressWarnings("resource")
	static void writeJson(String f,String path) {
		Writer write = null;
		try {
			// getAbsoluteFile makes getParentFile non-null even for a bare name such as
			// "out.json".
			File file = new File(path).getAbsoluteFile();

			if(!file.getParentFile().exists())
				file.getParentFile().mkdirs();
			if(!file.exists()){
				file.createNewFile();
			}
			
			// FileOutputStream without append truncates, so an existing file is overwritten;
			// failures are printed, not thrown, and the writer is closed in finally.
			write = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
			write.write(f);
			write.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			IoUtil.close(write);
		}

	}
	
	
	/**
	 * shape To geojson(output),压缩文文件形式，自动查找shp文件路径
	 * @param sourceFile 传入文件
	 * @param tmpfilepath 目录文件
	 * @param type 指定查找的文件后缀
	 * @return List<Object>
	 * @throws Exception 
	 */
	public static  List<Object> shape2Geojson(File sourceFile,String tmpfilepath,String type) throws Exception {
			
		 // getFilePath deletes tmpfilepath and everything in it before extracting, so any earlier
		 // content there is lost.
		 List<String> shpPath = getFilePath(sourceFile,tmpfilepath,type);	
		
		// GeometryJSON(10) writes coordinates with up to 10 decimal places.
		GeometryJSON gjson = new GeometryJSON(10);
		FeatureJSON fjson = new FeatureJSON(gjson);
		List<Object> list = new ArrayList<Object>();
		try {
		for (int i = 0; i < shpPath.size(); i++) {
			File shpfile = new File(shpPath.get(i));
			ShapefileDataStore shpDataStore = new ShapefileDataStore(shpfile.toURL());
			//编码，解决中文乱码问题
			shpDataStore.setCharset(GeoFileFormatTransforUtil.readCharSetFromCpg(shpPath.get(i)));
			
	        String typeName = shpDataStore.getTypeNames()[0]; 	  
	        SimpleFeatureSource featureSource = shpDataStore.getFeatureSource(typeName);

			SimpleFeatureCollection result = featureSource.getFeatures();//返回要素Features集合			
			SimpleFeatureIterator iterator = result.features();
			
				while (iterator.hasNext()) {
					SimpleFeature feature = iterator.next();
					StringWriter writer = new StringWriter();
					fjson.writeFeature(feature, writer);
					// Parsing to Object.class gives the generic structure fastjson builds for each
					// feature; features of all found shapefiles go into one list.
					Object obj = FastJsonImpl.parse(writer.toString(),Object.class);					
					list.add(obj);
				}
				iterator.close();	
				shpDataStore.dispose();
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// The exception is rethrown after logging, so the features collected so far are not
			// returned.
			throw e;
		}
		return list;
	}

	
	/**
	 * shape To geojson(output)
	 * （批量处理）
	 * @param realpath 查找目录
	 * @param type 指定查找的文件后缀
	 * @throws Exception 
	 */
	public static  List<Map<String,Object>> shape2Geojson2(String realpath,String type) throws Exception {
		List<String> shpPath = new ArrayList<String>();		
		File file = new File(realpath);
		// When realpath is not a directory nothing is scanned, and the result is an empty list.
		if (file.isDirectory()) {
			String[] filelist = file.list();
			for (int j = 0; j < filelist.length; j++) {
				// Only the top level and one level below are scanned.
				File ffile = new File(realpath + File.separator + filelist[j]);
				if (ffile.isDirectory()) {
					String[] ffilelist = ffile.list();
					for (int i = 0; i < ffilelist.length; i++) {						
					File zfile = new File(ffile.getAbsolutePath() + File.separator + ffilelist[i]);
						if (!zfile.isDirectory()) {
							String name=zfile.getName();
							// The extension is the text after the last dot, compared
							// case-sensitively, e.g. "roads.shp" gives "shp" while "ROADS.SHP"
							// does not match "shp"; a name with no dot yields the whole name.
							String shp=name.substring(name.lastIndexOf(".")+1);
							if(shp.equals(type)){
								shpPath.add(zfile.getAbsolutePath());
							}	
						}						
					}
				} else {
					String name=ffile.getName();
					String shp=name.substring(name.lastIndexOf(".")+1);
					if(shp.equals(type)){
						shpPath.add(ffile.getAbsolutePath());
					}
				}
			}
		}

		GeometryJSON gjson = new GeometryJSON(10);
		FeatureJSON fjson = new FeatureJSON(gjson);
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		try {
		for (int i = 0; i < shpPath.size(); i++) {		
			
			// Path without its extension, e.g. "/data/a/roads.shp" gives "/data/a/roads", so
			// readPrj can find the sibling .prj.
			String path = shpPath.get(i).substring(0, shpPath.get(i).lastIndexOf("."));
			File shpfile = new File(shpPath.get(i));
			ShapefileDataStore shpDataStore = new ShapefileDataStore(shpfile.toURL());
			//编码，解决中文乱码问题
			shpDataStore.setCharset(GeoFileFormatTransforUtil.readCharSetFromCpg(shpPath.get(i)));
			
	        String typeName = shpDataStore.getTypeNames()[0]; 	  
	        SimpleFeatureSource featureSource = shpDataStore.getFeatureSource(typeName);
			//获取字段属性
			List<String> attributeID = new ArrayList<String>();
			List<AttributeDescriptor> attrList = featureSource.getSchema().getAttributeDescriptors();
			for (AttributeDescriptor attr : attrList) {
				String id = attr.getName().getLocalPart();
				if (!("the_geom".equals(id))) {
					attributeID.add(id);
				}
			}
			//读取坐标系
			String prj = readPrj(path);
			
			SimpleFeatureCollection result = featureSource.getFeatures();//返回要素Features集合			
			SimpleFeatureIterator iterator = result.features();
			
				while (iterator.hasNext()) {
					SimpleFeature feature = iterator.next();
					StringWriter writer = new StringWriter();
					fjson.writeFeature(feature, writer);
					Map<String,Object> obj = FastJsonImpl.parseMap(writer.toString());
					// The CRS name is added as an extra top-level "prj" key on each feature map;
					// it is "" when the .prj is missing or unreadable.
					obj.put("prj", prj);
					list.add(obj);
				}
				iterator.close();	
				shpDataStore.dispose();
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
		return list;
	}

	/**
	 * 读取shp文件的prj坐标系文件
	 * @param filePath shp文件路径（不含扩展名）
	 * @return 坐标系名称
	 */
	private static String readPrj(String filePath) {
	        String crsName = "";
	        try {
	            File file = new File(filePath+".prj");
	            //判断文件是否存在
	            if(file.exists()) {
	            	// The whole file is read and its lines are joined without separators before
	            	// splitting.
	            	InputStreamReader isr = new InputStreamReader(new  FileInputStream(file),"utf-8");
		            BufferedReader br = new BufferedReader(isr);
		            String lineTxt = null;
		            StringBuffer sBuffer = new StringBuffer();
		            while ((lineTxt = br.readLine()) != null) {
		            	sBuffer.append(lineTxt);
		            }
		            br.close();
		            
		            // Splitting on double quotes makes element 1 the first quoted name, e.g.
		            // GEOGCS["GCS_WGS_1984",...] gives GCS_WGS_1984; text with no quote throws
		            // ArrayIndexOutOfBoundsException, caught below, so "" is returned.
		            String[] coor = sBuffer.toString().split("\"");	

		            crsName = coor[1];
		            }else {
		            	logger.error("文件不存在!");
		            }

	        } catch (Exception e) {
	        	logger.error("文件读取错误!",e);
	        }
	        return crsName;
	    }
	
	/**
	 * 解压后查找目录下指定后缀的文件
	 * @param sourceFile 传入文件
	 * @param tmpfilepath 目录文件
	 * @param type 指定查找的文件后缀
	 * @return List<String>
	 */
	private static List<String> getFilePath(File sourceFile, String tmpfilepath, String type){
		
		File tmpfile = new File(tmpfilepath);
			// An existing directory is deleted with its contents and recreated, so each call
			// starts from an empty extraction root.
			if (!tmpfile.exists()) {
				tmpfile.mkdirs();
			} else {
				FileUtil.del(tmpfile);
				tmpfile.mkdirs();
			}
		ArrayList<String> shpPath = new ArrayList<String>();	
		String srcfileName = sourceFile.getName();
		String zipPath = sourceFile.getPath();
		// The archive name without its extension becomes the extraction subdirectory; this runs
		// outside the try, so a name with no dot throws StringIndexOutOfBoundsException to the
		// caller.
		String dir = srcfileName.substring(0, srcfileName.lastIndexOf("."));//得到文件名称
		String realpath = "";
		try {
			realpath = tmpfile +  File.separator + dir;
			// The filename charset is chosen by getEncoding before the entries are read, so entry
			// names are decoded as GBK or UTF-8 as detected.
			String encoding = GisUtil.getEncoding(zipPath);			
			ZipFile zFile = new ZipFile(zipPath);
			zFile.setFileNameCharset(encoding);
			@SuppressWarnings("unchecked")
			List<FileHeader> fileHeaderList = zFile.getFileHeaders();
			File baseDir = new File(realpath);
				for (int i = 0; i < fileHeaderList.size(); i++) {
				FileHeader fileHeader = fileHeaderList.get(i);
				// Entries whose resolved path leaves the extraction directory, e.g. "../x.shp",
				// are logged and skipped instead of being extracted.
				if (!isInsideDir(baseDir, fileHeader.getFileName())) {
					logger.error("压缩包条目路径超出解压目录: " + fileHeader.getFileName());
					continue;
				}
				zFile.extractFile(fileHeader, realpath);
				}
			File file = new File(realpath);
			// Same two-level scan as shape2Geojson2: files directly under the root and one
			// directory level below, matched by extension.
			if (file.isDirectory()) {
				String[] filelist = file.list();
				for (int j = 0; j < filelist.length; j++) {
					File ffile = new File(realpath + File.separator + filelist[j]);
					if (ffile.isDirectory()) {
						String[] ffilelist = ffile.list();
						for (int i = 0; i < ffilelist.length; i++) {							
						File zfile = new File(ffile.getAbsolutePath() + File.separator + ffilelist[i]);
							if (!zfile.isDirectory()) {
								String name=zfile.getName();
								String shp=name.substring(name.lastIndexOf(".")+1);
								if(shp.equals(type)){
									shpPath.add(zfile.getAbsolutePath());
								}	
							}								
						}
					} else {
						String name=ffile.getName();
						String shp=name.substring(name.lastIndexOf(".")+1);
						if(shp.equals(type)){
							shpPath.add(ffile.getAbsolutePath());
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors are logged, and the paths found so far, possibly none, are returned.
			logger.error(e.getMessage(), e);
		}
		return shpPath;
		
	}
	
	
	/**
	 * Canonical paths resolve ".." and symbolic links before comparing; appending the separator
	 * keeps a sibling such as /tmp/ab from passing as inside the base /tmp/a. An entry that
	 * resolves to the base itself counts as inside.
	 */
	private static boolean isInsideDir(File baseDir, String entryName) throws IOException {
		String base = baseDir.getCanonicalPath();
		String target = new File(baseDir, entryName).getCanonicalPath();
		return target.equals(base) || target.startsWith(base + File.separator);
	}

	/**
	 * zip文件名编码格式判断（按第一个非目录条目判断）
	 * @param path 文件路径
	 * @return String 编码格式
	 * @throws Exception 
	 */
	private static String getEncoding(String path) throws Exception {
		// GBK is assumed unless the first non-directory entry name, decoded as GBK, contains a
		// replacement character; an archive holding only directories keeps GBK.
		String encoding = "GBK";
		ZipFile zipFile = new ZipFile(path);//path是字符串，zip文件的路径
		zipFile.setFileNameCharset(encoding);
		@SuppressWarnings("unchecked")
		List<FileHeader> list = zipFile.getFileHeaders();
		 for (int i = 0; i < list.size(); i++) {
	            FileHeader fileHeader = list.get(i);
	            if (fileHeader.isDirectory()) continue;// 跳过目录
	            String fileName = fileHeader.getFileName();	          
	            if (isMessyCode(fileName)) {
	            	encoding = "UTF-8";
	            }
	            // The loop stops after the first file entry, so only that name decides the
	            // charset.
	            break;
	        }

		    return encoding;
		}
	
	/**
	 * 判断是否乱码
	 * @param str 待判定文件名称
	 * @return boolean
	 */
	private static boolean isMessyCode(String str) {
	    for (int i = 0; i < str.length(); i++) {
	        char c = str.charAt(i);
	        // U+FFFD is the Unicode replacement character a decoder puts in place of bytes it
	        // cannot map; an empty name returns false.
	        if (c == 0xFFFD) {
	            return true;
	        }
	    }
	    return false;
	}

}
