package weldalin.ecosafe.air.methodics.png;

import java.util.HashMap;
import java.util.Map;

/**
 * Static holder for the road-work fuel coefficient table. It has one lookup method, so every
 * caller reads the same table.
 */
public class Classifiers {

    /**
     * Stays null until the first call of getRoadsFuelData(). After that it holds the one table
     * that every later call returns.
     */
    private static HashMap<Integer, Map<String, Object>> roadsDataMap;

    /**
     * База данных расчетных коэффициентов дорог
     * @return Map<Integer, Map<String, Object>> - справочник с типами дорог, этапами работ, категориями и расчетными коэффициентами
     */
    public static final Map<Integer, Map<String, Object>> getRoadsFuelData(){

        // The table is built only on the first call. Later calls skip this block and return the
        // same map object. A caller that changes the returned map or one of its rows changes what
        // every other caller sees. Nothing here ever rebuilds the table after that.
        if (roadsDataMap == null){

            // Keys are consecutive row numbers starting at 0. They are not IDs of the road type,
            // stage or category. For the 40 rows below, the key is IDTYPE * 20 + IDETAP * 5 +
            // IDKAT. For example, a regional road (IDTYPE 1) under "Ремонт" (IDETAP 1) in category
            // III (IDKAT 2) has key 20 + 5 + 2 = 27, and its EF is 128.00. Inserting, removing or
            // reordering rows shifts every key after that point. Any caller that looks rows up by
            // that formula would then get the wrong coefficient.
            roadsDataMap = new HashMap<Integer, Map<String, Object>>();
            // Post-incremented on every put, so the first row gets key 0 and the last row gets key
            // 39.
            int rInd = 0;
            
            // Every row carries the same seven keys. IDTYPE, IDETAP and IDKAT are Integer. NAME,
            // ETAP and KAT are String. EF is Double. Readers have to cast the values to these
            // types, so a new row must use the same key spelling and value types.
            Map<String, Object> fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 0);
            fuelDataMap.put ("ETAP", "Содержание");
            fuelDataMap.put ("IDKAT", 0);
            fuelDataMap.put ("KAT", "I");
            fuelDataMap.put ("EF", new Double (43.73));
            // This row gets key 0: federal road, "Содержание", category I.
            roadsDataMap.put (rInd++, fuelDataMap);
            // A fresh map is created for each row. Reusing the previous map would make all keys
            // point at one object holding only the last row's values.
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 0);
            fuelDataMap.put ("ETAP", "Содержание");
            fuelDataMap.put ("IDKAT", 1);
            fuelDataMap.put ("KAT", "II");
            fuelDataMap.put ("EF", new Double (25.00));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 0);
            fuelDataMap.put ("ETAP", "Содержание");
            fuelDataMap.put ("IDKAT", 2);
            fuelDataMap.put ("KAT", "III");
            fuelDataMap.put ("EF", new Double (16.22));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 0);
            fuelDataMap.put ("ETAP", "Содержание");
            fuelDataMap.put ("IDKAT", 3);
            fuelDataMap.put ("KAT", "IV");
            fuelDataMap.put ("EF", new Double (14.09));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 0);
            fuelDataMap.put ("ETAP", "Содержание");
            fuelDataMap.put ("IDKAT", 4);
            fuelDataMap.put ("KAT", "V");
            fuelDataMap.put ("EF", new Double (11.65));
            // Key 4 ends the "Содержание" group for federal roads. Each stage holds exactly five
            // categories, with IDKAT running from 0 to 4, so the next stage starts at key 5.
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 1);
            fuelDataMap.put ("ETAP", "Ремонт");
            fuelDataMap.put ("IDKAT", 0);
            fuelDataMap.put ("KAT", "I");
            fuelDataMap.put ("EF", new Double (533.28));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 1);
            fuelDataMap.put ("ETAP", "Ремонт");
            fuelDataMap.put ("IDKAT", 1);
            fuelDataMap.put ("KAT", "II");
            fuelDataMap.put ("EF", new Double (271.70));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 1);
            fuelDataMap.put ("ETAP", "Ремонт");
            fuelDataMap.put ("IDKAT", 2);
            fuelDataMap.put ("KAT", "III");
            fuelDataMap.put ("EF", new Double (195.84));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 1);
            fuelDataMap.put ("ETAP", "Ремонт");
            fuelDataMap.put ("IDKAT", 3);
            fuelDataMap.put ("KAT", "IV");
            fuelDataMap.put ("EF", new Double (190.16));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 1);
            fuelDataMap.put ("ETAP", "Ремонт");
            fuelDataMap.put ("IDKAT", 4);
            fuelDataMap.put ("KAT", "V");
            fuelDataMap.put ("EF", new Double (52.05));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 2);
            fuelDataMap.put ("ETAP", "Капитальный ремонт");
            fuelDataMap.put ("IDKAT", 0);
            fuelDataMap.put ("KAT", "I");
            fuelDataMap.put ("EF", new Double (1556.92));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 2);
            fuelDataMap.put ("ETAP", "Капитальный ремонт");
            fuelDataMap.put ("IDKAT", 1);
            fuelDataMap.put ("KAT", "II");
            fuelDataMap.put ("EF", new Double (713.82));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 2);
            fuelDataMap.put ("ETAP", "Капитальный ремонт");
            fuelDataMap.put ("IDKAT", 2);
            fuelDataMap.put ("KAT", "III");
            fuelDataMap.put ("EF", new Double (544.34));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 2);
            fuelDataMap.put ("ETAP", "Капитальный ремонт");
            fuelDataMap.put ("IDKAT", 3);
            fuelDataMap.put ("KAT", "IV");
            fuelDataMap.put ("EF", new Double (526.10));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 2);
            fuelDataMap.put ("ETAP", "Капитальный ремонт");
            fuelDataMap.put ("IDKAT", 4);
            fuelDataMap.put ("KAT", "V");
            fuelDataMap.put ("EF", new Double (175.33));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 3);
            fuelDataMap.put ("ETAP", "Строительство");
            fuelDataMap.put ("IDKAT", 0);
            fuelDataMap.put ("KAT", "I");
            fuelDataMap.put ("EF", new Double (2958.14));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 3);
            fuelDataMap.put ("ETAP", "Строительство");
            fuelDataMap.put ("IDKAT", 1);
            fuelDataMap.put ("KAT", "II");
            fuelDataMap.put ("EF", new Double (1356.26));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 3);
            fuelDataMap.put ("ETAP", "Строительство");
            fuelDataMap.put ("IDKAT", 2);
            fuelDataMap.put ("KAT", "III");
            fuelDataMap.put ("EF", new Double (1034.25));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 3);
            fuelDataMap.put ("ETAP", "Строительство");
            fuelDataMap.put ("IDKAT", 3);
            fuelDataMap.put ("KAT", "IV");
            fuelDataMap.put ("EF", new Double (999.60));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 3);
            fuelDataMap.put ("ETAP", "Строительство");
            fuelDataMap.put ("IDKAT", 4);
            fuelDataMap.put ("KAT", "V");
            fuelDataMap.put ("EF", new Double (333.13));
            // Key 19 is the last federal row. Federal roads occupy keys 0 to 19.
            roadsDataMap.put (rInd++, fuelDataMap);
            
            
            // Regional, intermunicipal and local roads start at key 20. Their IDETAP and IDKAT
            // values repeat the federal layout exactly, so the same formula applies with IDTYPE 1.
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 0);
            fuelDataMap.put ("ETAP", "Содержание");
            fuelDataMap.put ("IDKAT", 0);
            fuelDataMap.put ("KAT", "I");
            // For the same stage and category, the regional coefficients are lower than the
            // federal ones. For example, category I "Содержание" is 37.38 here against 43.73 for
            // federal roads.
            fuelDataMap.put ("EF", new Double (37.38));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 0);
            fuelDataMap.put ("ETAP", "Содержание");
            fuelDataMap.put ("IDKAT", 1);
            fuelDataMap.put ("KAT", "II");
            fuelDataMap.put ("EF", new Double (21.37));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 0);
            fuelDataMap.put ("ETAP", "Содержание");
            fuelDataMap.put ("IDKAT", 2);
            fuelDataMap.put ("KAT", "III");
            fuelDataMap.put ("EF", new Double (7.72));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 0);
            fuelDataMap.put ("ETAP", "Содержание");
            fuelDataMap.put ("IDKAT", 3);
            fuelDataMap.put ("KAT", "IV");
            fuelDataMap.put ("EF", new Double (4.28));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 0);
            fuelDataMap.put ("ETAP", "Содержание");
            fuelDataMap.put ("IDKAT", 4);
            fuelDataMap.put ("KAT", "V");
            fuelDataMap.put ("EF", new Double (2.94));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 1);
            fuelDataMap.put ("ETAP", "Ремонт");
            fuelDataMap.put ("IDKAT", 0);
            fuelDataMap.put ("KAT", "I");
            fuelDataMap.put ("EF", new Double (419.91));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 1);
            fuelDataMap.put ("ETAP", "Ремонт");
            fuelDataMap.put ("IDKAT", 1);
            fuelDataMap.put ("KAT", "II");
            fuelDataMap.put ("EF", new Double (177.58));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 1);
            fuelDataMap.put ("ETAP", "Ремонт");
            fuelDataMap.put ("IDKAT", 2);
            fuelDataMap.put ("KAT", "III");
            fuelDataMap.put ("EF", new Double (128.00));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 1);
            fuelDataMap.put ("ETAP", "Ремонт");
            fuelDataMap.put ("IDKAT", 3);
            fuelDataMap.put ("KAT", "IV");
            fuelDataMap.put ("EF", new Double (98.02));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 1);
            fuelDataMap.put ("ETAP", "Ремонт");
            fuelDataMap.put ("IDKAT", 4);
            fuelDataMap.put ("KAT", "V");
            fuelDataMap.put ("EF", new Double (26.83));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 2);
            fuelDataMap.put ("ETAP", "Капитальный ремонт");
            fuelDataMap.put ("IDKAT", 0);
            fuelDataMap.put ("KAT", "I");
            fuelDataMap.put ("EF", new Double (1541.50));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 2);
            fuelDataMap.put ("ETAP", "Капитальный ремонт");
            fuelDataMap.put ("IDKAT", 1);
            fuelDataMap.put ("KAT", "II");
            fuelDataMap.put ("EF", new Double (679.83));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 2);
            fuelDataMap.put ("ETAP", "Капитальный ремонт");
            fuelDataMap.put ("IDKAT", 2);
            fuelDataMap.put ("KAT", "III");
            fuelDataMap.put ("EF", new Double (477.49));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 2);
            fuelDataMap.put ("ETAP", "Капитальный ремонт");
            fuelDataMap.put ("IDKAT", 3);
            fuelDataMap.put ("KAT", "IV");
            fuelDataMap.put ("EF", new Double (290.66));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 2);
            fuelDataMap.put ("ETAP", "Капитальный ремонт");
            fuelDataMap.put ("IDKAT", 4);
            fuelDataMap.put ("KAT", "V");
            fuelDataMap.put ("EF", new Double (96.87));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 3);
            fuelDataMap.put ("ETAP", "Строительство");
            fuelDataMap.put ("IDKAT", 0);
            fuelDataMap.put ("KAT", "I");
            fuelDataMap.put ("EF", new Double (2293.13));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 3);
            fuelDataMap.put ("ETAP", "Строительство");
            fuelDataMap.put ("IDKAT", 1);
            fuelDataMap.put ("KAT", "II");
            fuelDataMap.put ("EF", new Double (1004.64));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 3);
            fuelDataMap.put ("ETAP", "Строительство");
            fuelDataMap.put ("IDKAT", 2);
            fuelDataMap.put ("KAT", "III");
            fuelDataMap.put ("EF", new Double (808.01));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 3);
            fuelDataMap.put ("ETAP", "Строительство");
            fuelDataMap.put ("IDKAT", 3);
            fuelDataMap.put ("KAT", "IV");
            fuelDataMap.put ("EF", new Double (740.44));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 3);
            fuelDataMap.put ("ETAP", "Строительство");
            fuelDataMap.put ("IDKAT", 4);
            fuelDataMap.put ("KAT", "V");
            fuelDataMap.put ("EF", new Double (246.76));
            // Key 39 is the last row: regional road, "Строительство", category V. The table holds
            // 40 rows in total: 2 road types × 4 stages × 5 categories.
            roadsDataMap.put (rInd++, fuelDataMap);

        }

        // Returns the shared table itself, not a copy. It is never empty after the first call and
        // never null.
        return roadsDataMap;

    }

}
