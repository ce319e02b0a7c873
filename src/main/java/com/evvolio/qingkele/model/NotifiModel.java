/*
 * Stores a notification id in the NotifiModel table; the row key is the local_id inherited from
 * SuperModel, separate from nid.
 */
package com.evvolio.qingkele.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "NotifiModel")
public class NotifiModel extends SuperModel {

    private static final long serialVersionUID = 1L;

    @Column(name = "nid")
    public int nid = 0;

}
