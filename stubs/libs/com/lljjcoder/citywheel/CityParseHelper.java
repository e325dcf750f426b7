// Stand-in for CityPickerView: the region data shipped with the stand-in, a few provinces with a
// few cities and districts each. Format: province:city=district,district;city=...|province:...
package com.lljjcoder.citywheel;

import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;

import java.util.ArrayList;
import java.util.List;

public class CityParseHelper {

    private static final String REGIONS =
            "北京市:北京市=东城区,西城区,朝阳区,海淀区,丰台区"
            + "|上海市:上海市=黄浦区,徐汇区,长宁区,静安区,浦东新区"
            + "|广东省:广州市=天河区,越秀区,海珠区,白云区;深圳市=福田区,罗湖区,南山区,宝安区;珠海市=香洲区,斗门区,金湾区"
            + "|浙江省:杭州市=上城区,拱墅区,西湖区,滨江区;宁波市=海曙区,江北区,鄞州区;温州市=鹿城区,龙湾区,瓯海区"
            + "|江苏省:南京市=玄武区,秦淮区,鼓楼区,建邺区;苏州市=姑苏区,虎丘区,吴中区,相城区"
            + "|四川省:成都市=锦江区,青羊区,金牛区,武侯区,成华区;绵阳市=涪城区,游仙区,安州区";

    private static List<ProvinceBean> provinces;

    /**
     * Unlike CityPickerView, whose parser reads the whole country's regions from a JSON asset,
     * this stub builds its fixed handful once and keeps it.
     */
    public static synchronized List<ProvinceBean> getProvinces() {
        if (provinces == null) {
            List<ProvinceBean> list = new ArrayList<>();
            for (String p : REGIONS.split("\\|")) {
                String[] pc = p.split(":", 2);
                ProvinceBean province = new ProvinceBean(pc[0]);
                for (String c : pc[1].split(";")) {
                    String[] cd = c.split("=", 2);
                    CityBean city = new CityBean(cd[0]);
                    for (String d : cd[1].split(",")) {
                        city.getDistrictList().add(new DistrictBean(d));
                    }
                    province.getCityList().add(city);
                }
                list.add(province);
            }
            provinces = list;
        }
        return provinces;
    }
}
