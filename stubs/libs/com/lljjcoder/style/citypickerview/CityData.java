// Small working replacement for the CityPickerView 3.x library (com.lljjcoder, not served by any registry): its region data,
// a small excerpt of China's provinces, cities and districts ("province:city=district,district;city=...|province:...").
package com.lljjcoder.style.citypickerview;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CityData {

    private static final String DATA = "浙江省:杭州市=上城区,拱墅区,西湖区,滨江区,萧山区,余杭区;宁波市=海曙区,江北区,北仑区,镇海区,鄞州区;温州市=鹿城区,龙湾区,瓯海区"
            + "|江苏省:南京市=玄武区,秦淮区,建邺区,鼓楼区;苏州市=姑苏区,虎丘区,吴中区,相城区"
            + "|上海市:上海市=黄浦区,徐汇区,长宁区,静安区,普陀区,浦东新区"
            + "|北京市:北京市=东城区,西城区,朝阳区,丰台区,海淀区"
            + "|广东省:广州市=越秀区,海珠区,天河区,白云区;深圳市=罗湖区,福田区,南山区,宝安区";

    /** province -> city -> districts, in data order. */
    static final Map<String, Map<String, List<String>>> REGIONS = new LinkedHashMap<>();

    static {
        for (String p : DATA.split("\\|")) {
            String[] pc = p.split(":");
            Map<String, List<String>> cities = new LinkedHashMap<>();
            for (String c : pc[1].split(";")) {
                String[] cd = c.split("=");
                List<String> districts = new ArrayList<>();
                for (String d : cd[1].split(",")) {
                    districts.add(d);
                }
                cities.put(cd[0], districts);
            }
            REGIONS.put(pc[0], cities);
        }
    }

    private CityData() {
    }
}
