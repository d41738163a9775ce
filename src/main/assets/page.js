// The functions that PrivacyActivity calls on its local pages.
function setCompany(name) { document.querySelectorAll(".company").forEach(function (e) { e.textContent = name; }); }
function textModify(app) { document.querySelectorAll(".app").forEach(function (e) { e.textContent = app; }); }
function setText(id, text) { var e = document.getElementById(id); if (e) e.textContent = text; }
function setVipContent(text) { setText("vip", text); }
function setNotice(text) { setText("notice", text); }
function setQQ(text) { setText("qq", text); }
