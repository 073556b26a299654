/*
 * Reads local text files and prints derived output to standard out. sql() turns comma-separated
 * lines into three UPDATE statements each, moving a commodity code in three tables. role() joins
 * lines into named descriptions, strips bracketed numbers and parenthesised years, prints the
 * shortest and longest lengths, then the names and descriptions ordered by length. main runs only
 * role().
 */
package com.calletix.start.local;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class DataUpdate {
    public static void main(String[] args) throws Exception {
        role();
    }

    public static void sql() throws Exception {
        // Placeholders take new code, id, old code in that order, so "12,A1,B2" yields set
        // commodity_code='B2' where commodity_id=12 and commodity_code='A1'.
        String sql = "update commodity_spu_info set commodity_code='%s' where commodity_id=%s and commodity_code='%s';";
        String sql2 = "update commodity_collect_task set commodity_code='%s' where commodity_id=%s and commodity_code='%s';";
        String sql3 = "update cluster_commodity_info set commodity_code='%s' where commodity_id=%s and commodity_code='%s';";
        Set<String> contains = new HashSet<>();
        List<String> readList = Files.readAllLines(Paths.get("/Users/sampleuser/Desktop/sql.txt"), StandardCharsets.UTF_8);
        for (String read : readList) {
            // Duplicates are matched on the whole raw line, so the same fields with different
            // spacing are emitted twice.
            if (contains.contains(read)) {
                continue;
            }
            contains.add(read);
            // line format: commodityId,oldCode,newCode
            String[] arrays = read.split(",");
            String result = String.format(sql, arrays[2], arrays[0], arrays[1]);
            System.out.println(result);
            result = String.format(sql2, arrays[2], arrays[0], arrays[1]);
            System.out.println(result);
            result = String.format(sql3, arrays[2], arrays[0], arrays[1]);
            System.out.println(result);
        }
    }

    public static void role() throws Exception {
        Map<String, String> roleMap = new LinkedHashMap<>();
        List<String> readList = Files.readAllLines(Paths.get("/Users/sampleuser/Desktop/temp.txt"), StandardCharsets.UTF_8);
        String curr = null;
        for (String read : readList) {
            // "name@@text" starts a new role; following lines continue its description
            if (read.contains("@@")) {
                // Lines before the first marker collect under a null key, which LinkedHashMap
                // accepts; any text after a second "@@" is dropped.
                curr = read.split("@@")[0];
                read = read.split("@@")[1];
                roleMap.put(curr, "");
            }
            // Lines of two or more characters get a full-width period so joined continuation lines
            // read as sentences; empty and one-character lines are appended unchanged.
            if (read.length() > 1 && read.charAt(read.length() -1) != '。') {
                read = read + "。";
            }
            String desc = roleMap.get(curr);
            if (null== desc)  {
                desc = "";
            }
            roleMap.put(curr, desc + read);
        }
        List<Role> roleList = new ArrayList<>();
        // Starting at 9999 lets the first length replace it; with no roles the output is 9999 and
        // 0.
        int min = 9999;
        int max = 0;
        for (Map.Entry<String, String> role : roleMap.entrySet()) {
            String desc = role.getValue();
            // Dropping the first character and last two removes the opening quote plus the closing
            // quote and appended period, e.g. "abc"。 becomes abc.
            if (desc.indexOf("\"") == 0) {
                desc = desc.substring(1, desc.length()-2);
            }
            // Removes bracketed digit runs such as [3] or [1-2] with surrounding spaces; the next
            // line removes full-width parentheses holding digits and an optional 年.
            desc = desc.replaceAll(" *\\[[0-9\\-]+\\] *", "");
            desc = desc.replaceAll(" *（[0-9]+年?） *", "");
            roleList.add(new Role(role.getKey(), desc));
            min = Math.min(min, desc.length());
            max = Math.max(max, desc.length());
        }
        System.out.println("min: "+min);
        System.out.println("max: "+max);
        System.out.println();
        // The stream sort is stable, so equal lengths keep the map's insertion order.
        roleList = roleList.stream().sorted(Comparator.comparing(Role::getLength)).collect(Collectors.toList());
        for (Role role : roleList) {
            System.out.println(role.name);
        }
        System.out.println();
        for (Role role : roleList) {
            System.out.println(role.desc);
        }
    }

    private static class Role {
        private String name;
        private String desc;
        private int length;

        public Role(String name, String desc) {
            this.name = name;
            this.desc = desc;
            // Length is captured once here, and setDesc does not recompute it.
            this.length = desc.length();
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        @Override
        public String toString() {
            return name + "[" + length + "]: " + desc;
        }
    }
}
