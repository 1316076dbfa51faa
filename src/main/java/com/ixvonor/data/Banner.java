/*
 * Entity carrying only the id passed to IdEntity; BannerDao maps it.
 */
package com.ixvonor.data;

public class Banner extends IdEntity {

    public Banner() {
    }

    public Banner(Long id) {
        super(id);
    }

}
