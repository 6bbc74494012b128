/*
 * Wraps an xUtils SQLite database named zjn.db that serves as the app's local cache. Every method
 * gets a DbManager from the shared daoConfig, runs its reads or writes, and prints and swallows
 * any DbException. Single-record data such as the token, user info, OAuth profiles, weather and
 * jump data is replaced by clearing the table and saving one row. Lists are either rebuilt
 * wholesale, replaced per category or per id range, or merged by id. Most reads filter by the
 * language from Settings, and list reads fall back to an empty LinkedList.
 */
package cn.ixnetec.solar.zjn.database;

import android.util.Log;

import cn.ixnetec.solar.zjn.database.dto.CollectDTO;
import cn.ixnetec.solar.zjn.database.dto.CommentDTO;
import cn.ixnetec.solar.zjn.database.dto.ContentDTO;
import cn.ixnetec.solar.zjn.database.dto.EnjoyLifeDTO;
import cn.ixnetec.solar.zjn.database.dto.GotoValueDTO;
import cn.ixnetec.solar.zjn.database.dto.McategoryDTO;
import cn.ixnetec.solar.zjn.database.dto.ModuleDTO;
import cn.ixnetec.solar.zjn.database.dto.OrderDTO;
import cn.ixnetec.solar.zjn.database.dto.QuoteDTO;
import cn.ixnetec.solar.zjn.database.dto.TokenDTO;
import cn.ixnetec.solar.zjn.database.dto.UserInfoDTO;
import cn.ixnetec.solar.zjn.database.dto.UserOAuthForQQDTO;
import cn.ixnetec.solar.zjn.database.dto.UserOAuthForWXDTO;
import cn.ixnetec.solar.zjn.database.dto.WeatherDTO;
import cn.ixnetec.solar.zjn.utils.CCUtils;
import cn.ixnetec.solar.zjn.utils.Settings;

import java.util.LinkedList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 数据库操作类
 */
public class ZDB {

    // 数据库配置
    DbManager.DaoConfig daoConfig = new DbManager.DaoConfig().setDbName("zjn.db").setDbVersion(Settings.applicationVersionCode())
            .setDbOpenListener(new DbManager.DbOpenListener() {
                // Runs each time the database is opened and turns on write-ahead logging, so reads
                // can proceed while a write is in progress.
                @Override
                public void onDbOpened(DbManager db) {
                    // 开启WAL
                    db.getDatabase().enableWriteAheadLogging();
                }
            }).setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                // The database version is the app version code, so this runs on every app update.
                // Only these three cached tables are dropped; the token, user info and favourites
                // survive the upgrade.
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    // 当版本号发生变化时, 清除模块、内容和享生活数据
                    try {
                        db.dropTable(ModuleDTO.class);
                        db.dropTable(ContentDTO.class);
                        db.dropTable(EnjoyLifeDTO.class);

                    } catch (Exception e) {
                        // One catch covers all three drops, so a failure on the first drop skips
                        // the other two.
                        e.printStackTrace();
                    }
                }
            });

    /**
     * 清空数据, 退出登录时使用
     */
    public void clearLogout() {
        // Called on logout. It removes the stored identity and the cached lists, so the next
        // fecthToken and fecthUserinfo calls return guest defaults.
        DbManager db = x.getDb(daoConfig);
        try {
            Log.e("退出登录清除信息", "");
            // If either drop throws, the catch below is reached and clearContent and clearModule
            // are skipped. Those two methods catch their own errors and never stop each other.
            db.dropTable(TokenDTO.class);
            db.dropTable(UserInfoDTO.class);
            // 清空内容和模块
            clearContent();
            clearModule();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    ////////////////////////////////////////////////////
    // 登录 Token
    ////////////////////////////////////////////////////

    /**
     * 更新 Token
     *
     * @param dto
     */
    public void updateToken(TokenDTO dto) {
        DbManager db = x.getDb(daoConfig);
        try {
            // The guest token is never stored; it is rebuilt on the fly by fecthToken. Any
            // previously saved user token is left as it is in that case.
            if ("guest".equalsIgnoreCase(dto.getUsername())) {
                Log.e("未保存令牌", "" + dto.getUsername());
            } else {
                Log.e("保存令牌", "" + dto.getUsername());
                // Dropping the table before saving keeps at most one token row, so findFirst in
                // fecthToken always reads the latest one.
                db.dropTable(TokenDTO.class);
                db.save(dto);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取 Token
     *
     * @return
     */
    public TokenDTO fecthToken() {
        DbManager db = x.getDb(daoConfig);
        TokenDTO dto = null;
        try {
            // With no saved row, a guest token is returned that is not written back to the table.
            // If findFirst throws, dto stays null and null is returned.
            dto = db.findFirst(TokenDTO.class);
            if (dto == null) {
                dto = new TokenDTO();
                dto.setToken("guest");
                dto.setUsername("guest");
                dto.setType("system");
            }
            Log.e("获得令牌", "" + dto.getUsername());
        } catch (DbException e) {
            e.printStackTrace();
        }
        return dto;
    }

    ////////////////////////////////////////////////////
    // 用户信息
    ////////////////////////////////////////////////////

    /**
     * 更新用户信息
     *
     * @param dto
     */
    public void updateUserinfo(UserInfoDTO dto) {
        DbManager db = x.getDb(daoConfig);
        try {
            Log.e("保存用户信息", "" + dto);
            // The table holds at most one user row; the old one is dropped before the new one is
            // saved.
            db.dropTable(UserInfoDTO.class);
            db.save(dto);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户信息
     *
     * @return
     */
    public UserInfoDTO fecthUserinfo() {
        DbManager db = x.getDb(daoConfig);
        UserInfoDTO dto = null;
        try {
            // As with the token, a missing row yields an unsaved guest user with no thumbnail. A
            // query error returns null.
            dto = db.findFirst(UserInfoDTO.class);
            if (dto == null) {
                dto = new UserInfoDTO();
                dto.setUsername("guest");
                dto.setRealname("游客");
                dto.setThumbnail(null);
                dto.setType("system");
            }
            Log.e("获得用户信息", "" + dto);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return dto;
    }

    ////////////////////////////////////////////////////
    // QQ用户信息
    ////////////////////////////////////////////////////

    /**
     * 更新 OAUTH QQ 信息
     *
     * @param dto
     */
    public void updateOAuthQQ(UserOAuthForQQDTO dto) {
        DbManager db = x.getDb(daoConfig);
        try {
            Log.e("保存QQ登录信息", "" + dto);
            // Keeps a single QQ profile row; each save replaces the previous one.
            db.dropTable(UserOAuthForQQDTO.class);
            db.save(dto);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取 OAUTH QQ 信息
     *
     * @return
     */
    public UserOAuthForQQDTO fecthOAuthQQ() {
        DbManager db = x.getDb(daoConfig);
        UserOAuthForQQDTO qqdto = null;
        try {
            // With no saved row, an empty UserOAuthForQQDTO is returned rather than null, unless
            // the query itself throws.
            qqdto = db.findFirst(UserOAuthForQQDTO.class);
            if (qqdto == null) {
                qqdto = new UserOAuthForQQDTO();
            }
            Log.e("获得QQ用户信息", "" + qqdto);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return qqdto;
    }

    ////////////////////////////////////////////////////
    // 微信用户信息
    ////////////////////////////////////////////////////

    /**
     * 更新 OAUTH WeChat 信息
     *
     * @param dto
     */
    public void updateOAuthWX(UserOAuthForWXDTO dto) {
        DbManager db = x.getDb(daoConfig);
        try {
            Log.e("保存微信登录信息", "" + dto);
            // Keeps a single WeChat profile row; each save replaces the previous one.
            db.dropTable(UserOAuthForWXDTO.class);
            db.save(dto);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取 OAUTH WeChat 信息
     *
     * @return
     */
    public UserOAuthForWXDTO fecthOAuthWX() {
        DbManager db = x.getDb(daoConfig);
        UserOAuthForWXDTO wxdto = null;
        try {
            // With no saved row, an empty UserOAuthForWXDTO is returned rather than null, unless
            // the query throws.
            wxdto = db.findFirst(UserOAuthForWXDTO.class);
            if (wxdto == null) {
                wxdto = new UserOAuthForWXDTO();
            }
            Log.e("获得微信用户信息", "" + wxdto);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return wxdto;
    }

    ////////////////////////////////////////////////////
    // 模块列表
    ////////////////////////////////////////////////////

    /**
     * 保存所有模块
     *
     * @param modules
     */
    public void updateModule(List<ModuleDTO> modules) {
        // The whole module table is rebuilt from the given list.
        DbManager db = x.getDb(daoConfig);
        try {
            // 删除所有模块
            db.dropTable(ModuleDTO.class);

            // 保存数据
            try {
                // The inner catch only covers saving. A save failure stops the remaining saves,
                // but the table has already been dropped, leaving only the modules saved so far.
                for (ModuleDTO dto : modules) {
                    //只保存is_visible == true
                    if ("true".equalsIgnoreCase(dto.getIs_visible())) {
                        db.save(dto);
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存模块
     *
     * @param modules
     * @param mcategory 大类别 (同一大类直接覆盖, 不同大类直接增加)
     */
    public void updateModuleByMcategory(List<ModuleDTO> modules, int mcategory) {
        // Unlike updateModule, this keeps rows of other categories. For example, refreshing
        // category 2 leaves category 1 untouched.
        DbManager db = x.getDb(daoConfig);
        try {
            // Only rows with this mcategory are removed before the visible ones from the list are
            // saved.
            db.delete(ModuleDTO.class, WhereBuilder.b("mcategory", "=", mcategory));

            // 保存数据
            try {
                for (ModuleDTO dto : modules) {
                    //只保存is_visible == true
                    if ("true".equalsIgnoreCase(dto.getIs_visible())) {
                        db.save(dto);
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得所有模块
     *
     * @return
     */
    public List<ModuleDTO> fecthModule() {
        // Passing true applies only the language filter, so rows with any is_more value are
        // returned.
        return this.fecthModule(true);
    }

    /**
     * 获得模块
     *
     * @param isMore 是否所有模块
     * @return
     */
    public List<ModuleDTO> fecthModule(boolean isMore) {
        DbManager db = x.getDb(daoConfig);
        List<ModuleDTO> list = null;
        try {
            Settings setting = new Settings(x.app());
            String lang = setting.getLang();
            WhereBuilder wb = WhereBuilder.b("lang", "=", lang);
            // When isMore is false, only rows whose is_more column holds the string "false" are
            // kept.
            if (!isMore) {
                wb.and("is_more", "=", "false");
            }
            // Rows are filtered by the current language and sorted by sort. A missing table gives
            // an empty list, as in fecthContent.
            list = db.selector(ModuleDTO.class).where(wb).orderBy("sort").findAll();
            if (CCUtils.isNull(list)) {
                list = new LinkedList<>();
            }
        } catch (DbException e) {
            e.printStackTrace();
            list = new LinkedList<>();
        }
        return list;
    }

    /**
     * 获取模块
     *
     * @param mcategory 大类别
     * @return
     */
    public List<ModuleDTO> fecthModuleByMcategory(int mcategory) {
        // Always excludes is_more rows and combines language and category, sorted by sort. A query
        // error yields an empty list.
        DbManager db = x.getDb(daoConfig);
        List<ModuleDTO> list = null;
        try {
            Settings setting = new Settings(x.app());
            String lang = setting.getLang();
            WhereBuilder wb = WhereBuilder.b("lang", "=", lang);
            wb.and("mcategory", "=", mcategory);
            wb.and("is_more", "=", "false");
            list = db.selector(ModuleDTO.class).where(wb).orderBy("sort").findAll();
            if (CCUtils.isNull(list)) {
                list = new LinkedList<>();
            }
        } catch (DbException e) {
            e.printStackTrace();
            list = new LinkedList<>();
        }
        return list;
    }

    /**
     * 清空模块信息
     */
    public void clearModule() {
        DbManager db = x.getDb(daoConfig);
        try {
            // Dropping the table also covers the logout path. A later save through xUtils
            // recreates the table.
            db.dropTable(ModuleDTO.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    ////////////////////////////////////////////////////
    // 模块大类列表
    ////////////////////////////////////////////////////

    /**
     * 更新模块大类
     *
     * @param mcategorys
     */
    public void updateMcategory(List<McategoryDTO> mcategorys) {
        DbManager db = x.getDb(daoConfig);
        try {
            // 删除所有模块大类
            db.dropTable(McategoryDTO.class);
            for (McategoryDTO dto : mcategorys) {
                db.save(dto);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得模块大类
     *
     * @return
     */
    public List<McategoryDTO> fecthMcategory() {
        // Categories are filtered by the current language and sorted by sort, with an empty list
        // on failure.
        DbManager db = x.getDb(daoConfig);
        List<McategoryDTO> list = null;
        try {
            Settings setting = new Settings(x.app());
            String lang = setting.getLang();
            WhereBuilder wb = WhereBuilder.b("lang", "=", lang);
            list = db.selector(McategoryDTO.class).where(wb).orderBy("sort").findAll();
            if (CCUtils.isNull(list)) {
                list = new LinkedList<>();
            }
        } catch (DbException e) {
            e.printStackTrace();
            list = new LinkedList<>();
        }
        return list;
    }

    ////////////////////////////////////////////////////
    // 内容列表
    ////////////////////////////////////////////////////

    /**
     * @param list       内容列表对象
     * @param pageIndex  当前访问页数
     * @param moduleId   模块ID
     * @param to_home    是否推荐到首页
     * @param to_recommend    是否是热点推荐
     */
    public void updateContentList(List<ContentDTO> list, int pageIndex, int moduleId, String to_home,String to_recommend) {
        // Replaces the slice of cached list content that the new page covers, then saves the page.
        // Older pages outside that id range stay cached.
        DbManager db = x.getDb(daoConfig);
        //获取id范围
        int maxId = 0;
        int minId = 0;
        try {
            // The loop finds the smallest and largest id in the page. For example, ids 42, 57, 30
            // give min 30 and max 57. The else-if is enough because minId never exceeds maxId.
            for (int i = 0; i < list.size(); i++) {
                ContentDTO dto = list.get(i);
                if (i == 0) {
                    minId = dto.getId();
                    maxId = dto.getId();
                } else {
                    if(dto.getId() <= minId){
                        minId = dto.getId();
                    }else if(dto.getId() >= maxId){
                        maxId = dto.getId();
                    }
                }
            }

            // The scope is chosen by priority: to_home, then to_recommend, then a positive
            // moduleId. With none of them, every list row is in scope.
            WhereBuilder where = WhereBuilder.b("type", "=", "list");

            if ("true".equalsIgnoreCase(to_home)) {
                //推荐到首页的内容
                where.and("to_home", "=", "true");
            } else if ("true".equalsIgnoreCase(to_recommend)) {
                //热点推荐
                where.and("to_recommend", "=", "true");
            } else if (moduleId > 0) {
                //模块显示的内容
                where.and("module_id", "=",moduleId);
            }
            //第一页且列表为空时删除全部匹配内容, 否则只删除id范围内的内容
            if (pageIndex == 0 && list.size() == 0) {
                db.delete(ContentDTO.class, where);
            } else {
                // Deletes rows in the scope whose id lies between min and max inclusive. For
                // example, with ids 30 to 57 in the module scope, rows 30..57 of that module are
                // removed and re-saved from the list.
                db.delete(ContentDTO.class, where.and("id", ">=", minId).and("id", "<=", maxId));
            }
            //保存需要显示的内容
            for (ContentDTO dto : list) {
                db.save(dto);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新轮播图内容
     * @param list  内容列表
     * @param pageIndex 当前页面
     * @param moduleId  模块ID
     * @param to_home   是否推荐到首页
     * @param to_recommend  是否是热点推荐
     */
    public void updateContentCarousel(List<ContentDTO> list, int pageIndex, int moduleId, String to_home,String to_recommend) {
        // Carousel rows are replaced as a whole scope rather than by id range. The scope is
        // to_home first, then to_recommend, then a positive module id.
        DbManager db = x.getDb(daoConfig);
        try {
            //WhereBuilder是查询条件语句  type值=carousel 删除  表ContentDTO
            WhereBuilder where = WhereBuilder.b("type", "=", "carousel");
            //如果首页显示
            if ("true".equalsIgnoreCase(to_home)) {
                //推荐到首页的内容
                where.and("to_home", "=", "true");
                //删除的条件,在表 ContentDTO里, 删除条件为WhereBuilder的条件
                db.delete(ContentDTO.class, where);

            } else if ("true".equalsIgnoreCase(to_recommend)) {
                //热点推荐
                where.and("to_recommend", "=", "true");
                //删除的条件
                db.delete(ContentDTO.class, where);

            } else if (moduleId > 0) {
                //模块显示的内容
                where.and("module_id", "=",moduleId);
                //删除的条件
                db.delete(ContentDTO.class, where);

            }

            //保存需要显示的内容
            for (ContentDTO dto : list) {
                db.save(dto);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 当进来列表为1时,即只有一个内容时使用
     * @param list 内容列表
     */
    public void updateContentOne(List<ContentDTO> list) {
        DbManager db = x.getDb(daoConfig);
        try {
            // Only a list of exactly one item is written; null, empty or larger lists are ignored.
            if(list != null && list.size() == 1){
                //保存需要显示的内容
                ContentDTO dto = list.get(0);
                //先删除,后添加
                db.delete(ContentDTO.class, WhereBuilder.b("id", "=", dto.getId()));
                db.save(dto);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得内容列表
     *
     * @param currentPageIndex 当前页数
     * @param type      列表类型
     * @param moduleId  模块ID
     * @return
     */
    public List<ContentDTO> fecthContent(int currentPageIndex, String type, int moduleId) {
        // Without the home and recommend flags, the result depends only on type and module.
        return this.fecthContent(currentPageIndex, type, moduleId, null,null);
    }

    /**
     * 获得内容列表
     *
     * @param currentPageIndex 当前页数
     * @param type      列表类型
     * @param moduleId  模块ID
     * @param to_home 是否在首页显示
     * @param to_recommend 是否是热点推荐
     * @return
     */
    public List<ContentDTO> fecthContent(int currentPageIndex, String type, int moduleId, String to_home,String to_recommend) {
        DbManager db = x.getDb(daoConfig);
        List<ContentDTO> list = null;
        try {
            Settings setting = new Settings(x.app());
            String lang = setting.getLang();
            // Only visible, undeleted rows in the current language are shown; these flags are
            // stored as the strings "true" and "false".
            WhereBuilder wb = WhereBuilder.b("lang", "=", lang);
            wb.and("is_visible", "=", "true");
            wb.and("is_delete", "=", "false");
            // A null or empty type leaves type unfiltered, so list and carousel rows are returned
            // together.
            if (!"".equals(type) && type != null) {
                wb.and("type", "=", type);
            }
            // Unlike the update methods, the flags are matched case-sensitively here. Only the
            // exact string "true" adds the filter.
            if("true".equals(to_home)){
                //首页添加过滤条件
                wb.and("to_home", "=", to_home);
            }
            if("true".equals(to_recommend)){
                //热点推荐添加过滤条件
                wb.and("to_recommend", "=", to_recommend);
            }
            if(moduleId > 0){
                wb.and("module_id", "=",moduleId);
            }
            // Pages are cumulative: page n returns the newest 20×n rows rather than one slice. For
            // example, page 0 or 1 gives 20 rows and page 3 gives 60. The descending create_time
            // order puts the newest first.
            currentPageIndex = currentPageIndex == 0 ? 1 : currentPageIndex;
            list = db.selector(ContentDTO.class).where(wb).orderBy("create_time",true).limit(20 * currentPageIndex).findAll();
            // A second identical selector is built only to log its SQL text; it is not executed.
            String s = db.selector(ContentDTO.class).where(wb).orderBy("create_time",true).limit(20 * currentPageIndex).toString();
            Log.e("获得内容列表 SQL", s+"");
            if (CCUtils.isNull(list)) {
                list = new LinkedList<>();
            }
            Log.e("获得内容列表 SIZE", list.size()+"");
        } catch (DbException e) {
            e.printStackTrace();
            list = new LinkedList<>();
        }
        return list;
    }

    /**
     * 清除新闻内容
     */
    public void clearContent() {
        DbManager db = x.getDb(daoConfig);
        try {
            db.dropTable(ContentDTO.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    ////////////////////////////////////////////////////
    // 订单
    ////////////////////////////////////////////////////

    /**
     * 保存订单
     *
     * @param list
     */
    public void updateOrder(List<OrderDTO> list) {
        // Merges by id: each incoming order replaces its stored copy, and orders not in the list
        // stay cached.
        DbManager db = x.getDb(daoConfig);
        try {
            // All deletes run before any save. A failing delete therefore leaves every row
            // unsaved, while a failing save keeps the earlier saves.
            for (OrderDTO dto : list) {
                db.delete(OrderDTO.class, WhereBuilder.b("id", "=", dto.getId()));
            }
            for (OrderDTO dto : list) {
                db.save(dto);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得订单列表
     *
     * @param currentPageIndex 当前页数
     * @return
     */
    public List<OrderDTO> fecthOrder(int currentPageIndex) {
        DbManager db = x.getDb(daoConfig);
        List<OrderDTO> list = null;
        try {
            // Same cumulative paging as fecthContent: up to 20 orders per page index, newest
            // first, with page 0 treated as page 1.
            currentPageIndex = currentPageIndex == 0 ? 1 : currentPageIndex;
            list = db.selector(OrderDTO.class).orderBy("create_time", true).limit(20 * currentPageIndex).findAll();
            if (CCUtils.isNull(list)) {
                list = new LinkedList<>();
            }
        } catch (DbException e) {
            e.printStackTrace();
            list = new LinkedList<>();
        }
        return list;
    }

    ////////////////////////////////////////////////////
    // 询价报价
    ////////////////////////////////////////////////////

    /**
     * 保存询价报价
     *
     * @param list
     */
    public void updateQuote(List<QuoteDTO> list) {
        // Merges quotes by id in the same way as updateOrder, keeping quotes that are not in the
        // list.
        DbManager db = x.getDb(daoConfig);
        try {
            for (QuoteDTO dto : list) {
                db.delete(QuoteDTO.class, WhereBuilder.b("id", "=", dto.getId()));
            }
            for (QuoteDTO dto : list) {
                db.save(dto);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得询价报价列表
     *
     * @param currentPageIndex 当前页数
     * @return
     */
    public List<QuoteDTO> fecthQuote(int currentPageIndex) {
        DbManager db = x.getDb(daoConfig);
        List<QuoteDTO> list = null;
        try {
            // Up to 20 quotes per page index, newest first, with page 0 treated as page 1.
            currentPageIndex = currentPageIndex == 0 ? 1 : currentPageIndex;
            list = db.selector(QuoteDTO.class).orderBy("create_time", true).limit(20 * currentPageIndex).findAll();
            if (CCUtils.isNull(list)) {
                list = new LinkedList<>();
            }
        } catch (DbException e) {
            e.printStackTrace();
            list = new LinkedList<>();
        }
        return list;
    }

    ////////////////////////////////////////////////////
    // 收藏夹
    ////////////////////////////////////////////////////

    /**
     * 更新收藏列表
     */
    public void updateCollect(List<CollectDTO> list) {
        // Merges favourites by id, so ones missing from the list are not removed. Removal goes
        // through removeCollect.
        DbManager db = x.getDb(daoConfig);
        try {
            for (CollectDTO dto : list) {
                db.delete(CollectDTO.class, WhereBuilder.b("id", "=", dto.getId()));
            }
            for (CollectDTO dto : list) {
                db.save(dto);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first positive key is used, in the order id, then content_id, then project_id. For
     * example, (0, 15, 9) deletes by content 15 and ignores project 9. With all three at 0 or
     * below, nothing is deleted.
     */
    public void removeCollect(int id, int content_id, int project_id) {
        Log.e("删除收藏 ID", id + "");
        Log.e("删除收藏 CID", content_id + "");
        Log.e("删除收藏 PID", project_id + "");
        DbManager db = x.getDb(daoConfig);
        try {
            if (id > 0) {
                db.delete(CollectDTO.class, WhereBuilder.b("id", "=", id));
            } else if (content_id > 0) {
                // The row is fetched only for logging. The delete below removes every favourite
                // with this content_id, and its count is logged.
                CollectDTO dto = db.selector(CollectDTO.class).where(WhereBuilder.b("content_id", "=", content_id)).findFirst();
                Log.e("删除内容", "DTO: " + dto);
                int count = db.delete(CollectDTO.class, WhereBuilder.b("content_id", "=", content_id));
                Log.e("删除内容", "COUNT: " + count);
            } else if (project_id > 0) {
                db.delete(CollectDTO.class, WhereBuilder.b("project_id", "=", project_id));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得收藏列表
     *
     * @return
     */
    public List<CollectDTO> fecthCollect() {
        DbManager db = x.getDb(daoConfig);
        List<CollectDTO> list = null;
        try {
            // Returns all favourites, newest first, without paging or a language filter.
            list = db.selector(CollectDTO.class).orderBy("create_time", true).findAll();
            if (CCUtils.isNull(list)) {
                list = new LinkedList<>();
            }
        } catch (DbException e) {
            e.printStackTrace();
            list = new LinkedList<>();
        }
        return list;
    }

    ////////////////////////////////////////////////////
    // 公用 - DTO操作
    ////////////////////////////////////////////////////

    /**
     * 判断当前 ID (id) 的记录是否存在
     *
     * @param entityType
     * @param id
     * @return
     */
    public boolean containsById(Class<?> entityType, int id) {
        // Treats the id column as an int column and delegates the count query.
        return this.containsByIntColumn(entityType, "id", id);
    }

    /**
     * 判断当前列 (column) 的记录是否存在
     * @param entityType
     * @param column
     * @param value
     * @return
     */
    public boolean containsByColumn(Class<?> entityType, String column, Object value) {
        boolean success = false;
        DbManager db = x.getDb(daoConfig);
        try {
            // Any count above zero means the row exists. A query error, such as a missing table,
            // returns false.
            long count = db.selector(entityType).where(WhereBuilder.b(column, "=", value)).count();
            if (count != 0) {
                success = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 判断当前 int 类型的列 (column) 的记录是否存在
     *
     * @param entityType
     * @param column
     * @param value
     * @return
     */
    public boolean containsByIntColumn(Class<?> entityType, String column, int value) {
        boolean success = false;
        DbManager db = x.getDb(daoConfig);
        try {
            // Same counting logic as containsByColumn, but takes a primitive int value.
            long count = db.selector(entityType).where(WhereBuilder.b(column, "=", value)).count();
            if (count != 0) {
                success = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 判断当前 String 类型的列 (column) 的记录是否存在
     *
     * @param entityType
     * @param column
     * @param value
     * @return
     */
    public boolean containsByStringColumn(Class<?> entityType, String column, String value) {
        boolean success = false;
        DbManager db = x.getDb(daoConfig);
        try {
            // Same counting logic as containsByColumn, but takes a String value.
            long count = db.selector(entityType).where(WhereBuilder.b(column, "=", value)).count();
            if (count != 0) {
                success = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 根据列 (column) 的值获得第一个 DTO
     *
     * @param entityType
     * @param column
     * @param value
     * @param <T>
     * @return
     */
    public <T> T fecthByColumn(Class<T> entityType, String column, Object value) {
        DbManager db = x.getDb(daoConfig);
        T result = null;
        try {
            // Returns null both when no row matches and when the query fails, so callers must
            // check for null.
            result = db.selector(entityType).where(WhereBuilder.b(column, "=", value)).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    ////////////////////////////////////////////////////
    // 享生活
    ////////////////////////////////////////////////////

    /**
     * 取享生活列表
     *
     * @param lang 语言
     * @return
     */
    public List<EnjoyLifeDTO> fecthEnjoyLife(String lang) {
        DbManager db = x.getDb(daoConfig);
        List<EnjoyLifeDTO> list = null;
        try {
            // Unlike other reads, the language is passed in by the caller, and the rows come back
            // unsorted.
            WhereBuilder wb = WhereBuilder.b("lang", "=", lang);
            Log.e("fecthEnjoyLife", db.selector(EnjoyLifeDTO.class).where(wb).toString());
            list = db.selector(EnjoyLifeDTO.class).where(wb).findAll();
            if (CCUtils.isNull(list)) {
                list = new LinkedList<>();
            }
        } catch (DbException e) {
            e.printStackTrace();
            list = new LinkedList<>();
        }
        return list;
    }

    /**
     * 更新享生活
     *
     * @param enjoyLifeList
     */
    public void updateEnjoyLife(List<EnjoyLifeDTO> enjoyLifeList) {
        DbManager db = x.getDb(daoConfig);
        try {
            // delete(Class) empties the rows but keeps the table, unlike the dropTable calls used
            // elsewhere.
            db.delete(EnjoyLifeDTO.class);
            for (int i = 0; i < enjoyLifeList.size(); i++) {
                db.save(enjoyLifeList.get(i));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    ////////////////////////////////////////////////////
// 气象数据
////////////////////////////////////////////////////

    /**
     * 取气象数据列表
     *
     * @return
     */
    public List<WeatherDTO> fecthWeather() {
        DbManager db = x.getDb(daoConfig);
        List<WeatherDTO> list = null;
        try {
            // Returns every stored weather row; updateWeather keeps this to one.
            list = db.findAll(WeatherDTO.class);
            if (CCUtils.isNull(list)) {
                list = new LinkedList<>();
            }
        } catch (DbException e) {
            e.printStackTrace();
            list = new LinkedList<>();
        }
        return list;
    }

    /**
     * 更新气象数据
     *
     * @param weather
     */
    public void updateWeather(WeatherDTO weather) {
        DbManager db = x.getDb(daoConfig);
        try {
            // Clears the table before saving, so only the latest weather record remains.
            db.delete(WeatherDTO.class);
            db.save(weather);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


////////////////////////////////////////////////////
// 评论
////////////////////////////////////////////////////

    /**
     * 取评论列表
     * @return
     */
    public List<CommentDTO> fecthComment() {
        DbManager db = x.getDb(daoConfig);
        List<CommentDTO> list = null;
        try {
            // Returns all comments with no filter or order; the table is fully replaced by
            // updateComment.
            list = db.findAll(CommentDTO.class);
            if (CCUtils.isNull(list)) {
                list = new LinkedList<>();
            }
        } catch (DbException e) {
            e.printStackTrace();
            list = new LinkedList<>();
        }
        return list;
    }

    /**
     * 更新评论
     *
     * @param commentList
     */
    public void updateComment(List<CommentDTO> commentList) {
        DbManager db = x.getDb(daoConfig);
        try {
            // The whole comment cache is replaced with the given list.
            db.delete(CommentDTO.class);
            for (int i = 0; i < commentList.size(); i++) {
                db.save(commentList.get(i));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

////////////////////////////////////////////////////
// 二级页面即需要跳转的页面回调数据
////////////////////////////////////////////////////

    /**
     * 存储跳转回调数据
     *
     * @param gotoValue
     */
    public void updateGotoValue(GotoValueDTO gotoValue) {
        DbManager db = x.getDb(daoConfig);
        try {
            // Only one pending jump record is kept; a new one replaces the old.
            db.delete(GotoValueDTO.class);
            db.save(gotoValue);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新跳转回调数据中的密码
     *
     * @param password
     */
    public void updatePassword(String password) {
        DbManager db = x.getDb(daoConfig);
        try {
            // The null condition applies the password to every GotoValueDTO row, which is the
            // single row stored by updateGotoValue.
            db.update(GotoValueDTO.class, null, new KeyValue("password", password));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取二级页面回调数据
     *
     * @return
     */
    public GotoValueDTO fecthGotoValue() {
        DbManager db = x.getDb(daoConfig);
        GotoValueDTO dto = null;
        try {
            // Returns null when no jump data is stored or when the query fails.
            dto = db.findFirst(GotoValueDTO.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return dto;
    }

    /**
     * 清空回调数据
     */
    public void clearGotoValue() {
        DbManager db = x.getDb(daoConfig);
        try {
            // Removes the stored jump data while keeping the table, so fecthGotoValue then returns
            // null.
            db.delete(GotoValueDTO.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
