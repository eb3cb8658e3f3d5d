/*
 * Plain holder for a resource's path and name, readable and writable both through public fields
 * and accessors.
 */
package com.torbedor.iReader.theme;

final class ThemeItem {
    public String path; // 资源路径
    public String name;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
