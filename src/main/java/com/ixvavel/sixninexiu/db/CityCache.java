/*
 * Holds a SQLite table of province/entry rows that Helper.onCreate builds once from DATA. A
 * running sort number keeps the rows in the list order. Each query method reads one column through
 * query() and returns the strings in that order. Rows of the four municipalities carry
 * municipality=1, which getMunicipalityDistricts and getCityNames filter on. The database opens on
 * the first query and stays open until close().
 */
package com.ixvavel.sixninexiu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The province/city table used by the location pickers, in SQLite ("city.db"). The table is filled
 * on creation from the list below: for the four municipalities (北京, 上海, 天津, 重庆) the entries are
 * their districts, for the other provinces their cities.
 */
public class CityCache {

	private static final String DB_NAME = "city.db";
	/**
	 * Raising this makes onUpgrade drop and rebuild the table from DATA; onCreate alone runs only
	 * when the database file does not exist yet, so edits to DATA reach an existing install only
	 * this way.
	 */
	private static final int DB_VERSION = 1;
	private static final String TABLE = "city";

	/** province:entry,entry,... */
	private static final String[] DATA = {
			"北京:东城区,西城区,朝阳区,丰台区,石景山区,海淀区,门头沟区,房山区,通州区,顺义区,昌平区,大兴区,怀柔区,平谷区,密云区,延庆区",
			"上海:黄浦区,徐汇区,长宁区,静安区,普陀区,虹口区,杨浦区,闵行区,宝山区,嘉定区,浦东新区,金山区,松江区,青浦区,奉贤区,崇明区",
			"天津:和平区,河东区,河西区,南开区,河北区,红桥区,东丽区,西青区,津南区,北辰区,武清区,宝坻区,滨海新区,宁河区,静海区,蓟州区",
			"重庆:渝中区,大渡口区,江北区,沙坪坝区,九龙坡区,南岸区,北碚区,渝北区,巴南区,万州区,涪陵区,黔江区,长寿区,江津区,合川区,永川区",
			"河北:石家庄,唐山,秦皇岛,邯郸,邢台,保定,张家口,承德,沧州,廊坊,衡水",
			"山西:太原,大同,阳泉,长治,晋城,朔州,晋中,运城,忻州,临汾,吕梁",
			"内蒙古:呼和浩特,包头,乌海,赤峰,通辽,鄂尔多斯,呼伦贝尔,巴彦淖尔,乌兰察布",
			"辽宁:沈阳,大连,鞍山,抚顺,本溪,丹东,锦州,营口,阜新,辽阳,盘锦,铁岭,朝阳,葫芦岛",
			"吉林:长春,吉林,四平,辽源,通化,白山,松原,白城,延边",
			"黑龙江:哈尔滨,齐齐哈尔,鸡西,鹤岗,双鸭山,大庆,伊春,佳木斯,七台河,牡丹江,黑河,绥化",
			"江苏:南京,无锡,徐州,常州,苏州,南通,连云港,淮安,盐城,扬州,镇江,泰州,宿迁",
			"浙江:杭州,宁波,温州,嘉兴,湖州,绍兴,金华,衢州,舟山,台州,丽水",
			"安徽:合肥,芜湖,蚌埠,淮南,马鞍山,淮北,铜陵,安庆,黄山,滁州,阜阳,宿州,六安,亳州,池州,宣城",
			"福建:福州,厦门,莆田,三明,泉州,漳州,南平,龙岩,宁德",
			"江西:南昌,景德镇,萍乡,九江,新余,鹰潭,赣州,吉安,宜春,抚州,上饶",
			"山东:济南,青岛,淄博,枣庄,东营,烟台,潍坊,济宁,泰安,威海,日照,临沂,德州,聊城,滨州,菏泽",
			"河南:郑州,开封,洛阳,平顶山,安阳,鹤壁,新乡,焦作,濮阳,许昌,漯河,三门峡,南阳,商丘,信阳,周口,驻马店",
			"湖北:武汉,黄石,十堰,宜昌,襄阳,鄂州,荆门,孝感,荆州,黄冈,咸宁,随州,恩施",
			"湖南:长沙,株洲,湘潭,衡阳,邵阳,岳阳,常德,张家界,益阳,郴州,永州,怀化,娄底,湘西",
			"广东:广州,韶关,深圳,珠海,汕头,佛山,江门,湛江,茂名,肇庆,惠州,梅州,汕尾,河源,阳江,清远,东莞,中山,潮州,揭阳,云浮",
			"广西:南宁,柳州,桂林,梧州,北海,防城港,钦州,贵港,玉林,百色,贺州,河池,来宾,崇左",
			"海南:海口,三亚,三沙,儋州",
			"四川:成都,自贡,攀枝花,泸州,德阳,绵阳,广元,遂宁,内江,乐山,南充,眉山,宜宾,广安,达州,雅安,巴中,资阳",
			"贵州:贵阳,六盘水,遵义,安顺,毕节,铜仁",
			"云南:昆明,曲靖,玉溪,保山,昭通,丽江,普洱,临沧,大理,红河,西双版纳",
			"西藏:拉萨,日喀则,昌都,林芝,山南,那曲",
			"陕西:西安,铜川,宝鸡,咸阳,渭南,延安,汉中,榆林,安康,商洛",
			"甘肃:兰州,嘉峪关,金昌,白银,天水,武威,张掖,平凉,酒泉,庆阳,定西,陇南",
			"青海:西宁,海东,海西,玉树",
			"宁夏:银川,石嘴山,吴忠,固原,中卫",
			"新疆:乌鲁木齐,克拉玛依,吐鲁番,哈密,昌吉,伊犁,阿克苏,喀什,和田",
			"香港:香港",
			"澳门:澳门",
			"台湾:台北,高雄,台中,台南"
	};

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, province TEXT NOT NULL, name TEXT NOT NULL, "
					+ "municipality INTEGER NOT NULL, sort INTEGER NOT NULL)");
			// sort counts across all provinces, so 北京's 16 entries get 0-15 and 上海's get 16-31;
			// the smallest sort of a province gives its place in DATA.
			int sort = 0;
			for (String line : DATA) {
				// Each DATA line needs a colon; without one, indexOf returns -1 and substring
				// throws, which fails table creation.
				int colon = line.indexOf(':');
				String province = line.substring(0, colon);
				boolean municipality = isMunicipality(province);
				// Entries are split on ASCII commas only; 香港:香港 yields one row whose name equals
				// its province.
				for (String name : line.substring(colon + 1).split(",")) {
					ContentValues values = new ContentValues();
					values.put("province", province);
					values.put("name", name);
					values.put("municipality", municipality ? 1 : 0);
					values.put("sort", sort++);
					// onCreate runs inside the helper's transaction, so all inserts commit
					// together.
					db.insert(TABLE, null, values);
				}
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}

	static boolean isMunicipality(String province) {
		return "北京".equals(province) || "上海".equals(province) || "天津".equals(province)
				|| "重庆".equals(province);
	}

	private final Helper helper;

	public CityCache(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		helper = new Helper(app);
	}

	private ArrayList<String> query(String sql, String[] args) {
		ArrayList<String> result = new ArrayList<String>();
		// The first call creates and fills the database, so the first query pays for every insert.
		Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				result.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/** All provinces (municipalities first), in table order. */
	public ArrayList<String> getProvinces() {
		// GROUP BY folds each province to one row, and ORDER BY MIN(sort) keeps DATA order, so the
		// four municipalities come first.
		return query("SELECT province FROM " + TABLE + " GROUP BY province ORDER BY MIN(sort)", null);
	}

	/** The cities of a province. */
	public ArrayList<String> getCities(String province) {
		// For a municipality this gives its districts, the same as getMunicipalityDistricts; an
		// unknown province gives an empty list.
		return query("SELECT name FROM " + TABLE + " WHERE province=? ORDER BY sort", new String[]{province});
	}

	/** The districts of a municipality. */
	public ArrayList<String> getMunicipalityDistricts(String province) {
		return query("SELECT name FROM " + TABLE + " WHERE province=? AND municipality=1 ORDER BY sort",
				new String[]{province});
	}

	/** Every city name: the municipalities themselves and the cities of the other provinces. */
	public ArrayList<String> getCityNames() {
		// Municipalities appear by province name rather than by district, followed by every other
		// entry, e.g. 北京, 上海, 天津, 重庆, 石家庄, 唐山.
		ArrayList<String> result = query("SELECT province FROM " + TABLE
				+ " WHERE municipality=1 GROUP BY province ORDER BY MIN(sort)", null);
		result.addAll(query("SELECT name FROM " + TABLE + " WHERE municipality=0 ORDER BY sort", null));
		return result;
	}

	public void close() {
		helper.close();
	}
}
